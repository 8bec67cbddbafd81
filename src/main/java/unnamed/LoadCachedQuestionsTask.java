/*
 * Reads every question stored through FavoriteDbHelper on the calling thread and reports a
 * non-null list, empty or not, as success in result; helper exceptions are not caught, so the
 * callback would then be skipped.
 */
package unnamed;

import com.zenvozo.wylx.BootApp;
import com.zenvozo.wylx.bean.QuestioneDto;

import java.util.ArrayList;

public class LoadCachedQuestionsTask extends NetworkTask {

    public LoadCachedQuestionsTask(TaskCallback callback) {
        super(callback);
    }

    @Override
    public void run() {
        loadQuestions();
    }

    private void loadQuestions() {
        ArrayList<QuestioneDto> questions =
                FavoriteDbHelper.getInstance(BootApp.getAppContext()).getAllQuestions();
        if (questions != null) {
            success = true;
            result = questions;
        } else success = false;
        callback.onTaskDone(this);
    }

}
