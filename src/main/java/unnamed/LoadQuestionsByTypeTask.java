/*
 * Loads the questions of one type from FavoriteDbHelper's store on the calling thread, taking the
 * type from a String payload; a non-null list counts as success, and an uncaught exception skips
 * the callback.
 */
package unnamed;

import com.zenvozo.wylx.BootApp;
import com.zenvozo.wylx.bean.QuestioneDto;

import java.util.ArrayList;

public class LoadQuestionsByTypeTask extends NetworkTask {

    public LoadQuestionsByTypeTask(TaskCallback callback) {
        super(callback);
    }

    @Override
    public void run() {
        loadQuestionsByType((String)payload);
    }

    private void loadQuestionsByType(String localType) {
        ArrayList<QuestioneDto> questions =
                FavoriteDbHelper.getInstance(BootApp.getAppContext()).getQuestionsByType(localType);
        if (questions != null) {
            success = true;
            result = questions;
        } else success = false;
        callback.onTaskDone(this);
    }

}
