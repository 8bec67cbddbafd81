/*
 * Reads every question stored through WrongQuestionDbHelper on the calling thread; a non-null
 * list, even an empty one, becomes result with success true, and a thrown exception skips the
 * callback.
 */
package unnamed;

import com.zenvozo.wylx.BootApp;
import com.zenvozo.wylx.bean.QuestioneDto;

import java.util.ArrayList;

public class LoadDbQuestionsTask extends NetworkTask {

    public LoadDbQuestionsTask(TaskCallback callback) {
        super(callback);
    }

    @Override
    public void run() {
        loadQuestions();
    }

    private void loadQuestions() {
        ArrayList<QuestioneDto> questions =
                WrongQuestionDbHelper.getInstance(BootApp.getAppContext()).getAllQuestions();
        if (questions != null) {
            success = true;
            result = questions;
        } else success = false;
        callback.onTaskDone(this);
    }

}
