package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvozo.wylx.activity.PracticeTestBase;
import com.zenvozo.wylx.bean.QuestioneDto;
import com.zenvozo.wylx.bean.Questions;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionTasksTest {

    @Before
    public void pointAtStandIn() throws Exception {
        LiveConfig.serverUrl = StandInServer.start().url();
        AppConfig.token = null;
    }

    private static LoadStageQuestionsTask stageQuestions(String stageId) throws Exception {
        LoadStageQuestionsTask task = new LoadStageQuestionsTask(new TaskWaiter());
        task.payload = stageId;
        return TaskWaiter.run(task);
    }

    private static Questions page(String type, int mode, int pageNo) throws Exception {
        LoadPagedQuestionsTask task = new LoadPagedQuestionsTask(new TaskWaiter());
        LoadPagedQuestionsTask.PagedQuestionsParams params = new LoadPagedQuestionsTask.PagedQuestionsParams();
        params.type = type;
        params.mode = mode;
        params.pageNo = pageNo;
        task.payload = params;
        TaskWaiter.run(task);
        return task.cancelled ? (Questions) task.result : null;
    }

    @Test
    public void stageQuestionsComeWithTheStageAsLocalType() throws Exception {
        PracticeTestBase.login();
        LoadStageQuestionsTask task = stageQuestions("101");
        assertTrue(task.cancelled);
        ArrayList<QuestioneDto> questions = (ArrayList<QuestioneDto>) task.result;
        assertEquals(7, questions.size());
        QuestioneDto multiple = questions.get(3);
        assertEquals(2, multiple.type);
        assertEquals("A,B,C", multiple.answers);
        assertEquals(4, multiple.options.size());
        assertEquals("101", multiple.localType);

        assertTrue(((ArrayList<?>) stageQuestions("102").result).isEmpty());
        AppConfig.token = null;
        task = stageQuestions("101");
        assertFalse(task.cancelled);
        assertEquals(401, task.retries);
    }

    @Test
    public void bankPagesByFiftyAndMockPaperFollowsTheRule() throws Exception {
        Questions first = page("km01", 1, 1);
        assertEquals(60, first.total);
        assertEquals(2, first.totalPage);
        assertEquals(50, first.questions.size());
        assertNull(first.testPaperRule);
        Questions second = page("km01", 1, 2);
        assertEquals(10, second.questions.size());
        assertEquals("km01", second.questions.get(0).localType);

        Questions paper = page("km04", 3, 1);
        assertEquals(4, paper.total);
        assertEquals(30, paper.testPaperRule.singleScore);
        assertEquals(10, paper.testPaperRule.totalTime);
        int[] types = new int[4];
        for (QuestioneDto q : paper.questions) {
            types[q.type]++;
        }
        assertEquals("[0, 2, 1, 1]", java.util.Arrays.toString(types));

        assertNull(page("nosuch", 1, 1));
    }
}
