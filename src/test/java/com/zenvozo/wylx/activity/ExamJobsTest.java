/*
 * Exercises the online practice screen in its exam modes: mock exams with their timer, unanswered
 * list and score, and graded stage, graduation and classroom tests whose exit result code tells
 * the caller the outcome. Each case starts the screen through the base class's start, answers
 * questions or leaves them blank, and submits through handIn. The "esd" dialog that appears is
 * then read through dialogText or closed through exit, which waits until the screen finishes or a
 * 提交失败 toast appears.
 */
package com.zenvozo.wylx.activity;

import static com.zenvozo.wylx.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.CoursewareDto;
import com.zenvozo.wylx.bean.StageDto;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import unnamed.AppConfig;
import unnamed.StageLoadTask;
import unnamed.TaskWaiter;
import unnamed.WrongQuestionDbHelper;

@RunWith(RobolectricTestRunner.class)
public class ExamJobsTest extends PracticeTestBase {

    /**
     * Reads a TextView from the dialog that the base class finds as "esd", the one the tests read
     * scores from after hand-in.
     */
    private static String dialogText(OnlinePracticeActivity a, int id) {
        return ((TextView) dialog(a, "esd").findViewById(id)).getText().toString();
    }

    /**
     * Hand-in takes two clicks: the analyse button brings up the "df" dialog, whose confirm button
     * ends the test; idling then lets work posted by the click run before the result dialog is
     * read.
     */
    private static void handIn(OnlinePracticeActivity a) {
        a.findViewById(R.id.btn_question_analyse).performClick();
        dialog(a, "df").findViewById(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs a graded test as the course list starts it: all questions answered right or none.
     */
    private static OnlinePracticeActivity test(String type, String itemId, String stageId, boolean right) throws Exception {
        // The type values are used below as "1" for a stage test, "0" for graduation and "2" for
        // classroom practice; itemId and stageId ride along as extras.
        return test(practice(type, "测试", 8).putExtra("itemId", itemId).putExtra("stageId", stageId), right);
    }

    private static OnlinePracticeActivity test(Intent intent, boolean right) throws Exception {
        OnlinePracticeActivity a = start(intent);
        // The count is read from the adapter on each round; with right false the loop body never
        // runs and nothing is answered.
        for (int i = 0; right && i < a.questionPager.getAdapter().getCount(); i++) {
            answerRight(a, i);
        }
        handIn(a);
        return a;
    }

    private static void exit(final OnlinePracticeActivity a) throws Exception {
        // Resetting first keeps an older 提交失败 toast from ending the wait before this exit's
        // outcome is known.
        ShadowToast.reset();
        dialog(a, "esd").findViewById(R.id.btn_exit).performClick();
        // Either outcome ends the wait, so callers check isFinishing or the result code to see
        // which one happened.
        waitFor(() -> a.isFinishing() || "提交失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void mockExamTogglesListsUnansweredAndScoresByRule() throws Exception {
        // km04 in mode 模拟考试/3 runs a ten-minute exam, and the answer button reads 交卷 instead of
        // showing analysis.
        OnlinePracticeActivity a = start(pickMode("科目四", "km04", "模拟考试/3"));
        assertEquals("00 : 10 : 00", text(a, R.id.timer));
        assertEquals("交卷", text(a, R.id.tx_btn_question_analyse));
        tap(a, 0, "A");
        tap(a, 1, "B");
        tap(a, 2, "A,B,D,D,C");
        // Tapping D twice toggles it back off, so its state icon is ic_option_n, and no analysis
        // shows before hand-in.
        ImageView d = (ImageView) page(a, 2).getView().findViewWithTag("D").findViewById(R.id.ic_state);
        assertEquals(R.drawable.ic_option_n, shadowOf(d.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, a.findViewById(R.id.analyse_container).getVisibility());

        // In this mode the fav button opens UnanswerActivity; its grid holds the one blank
        // question, and picking it moves the pager to index 3.
        a.findViewById(R.id.btn_question_fav).performClick();
        Intent unanswered = shadowOf(a).getNextStartedActivity();
        UnanswerActivity list = Robolectric.buildActivity(UnanswerActivity.class, unanswered).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.grid_view);
        assertEquals(1, grid.getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The list's result is handed back by hand, because the two activities were built
        // separately and Robolectric does not pass results between them.
        shadowOf(a).receiveResult(unanswered, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(3, a.questionPager.getCurrentItem());

        handIn(a);
        // Three answered with one wrong gives 50分, and that wrong question is saved under km04 in
        // the wrong-question database.
        assertEquals("50分", dialogText(a, R.id.exam_score));
        assertEquals("共做题:3题", dialogText(a, R.id.exam_sum));
        assertEquals("共错题:1题", dialogText(a, R.id.exam_wrong_sum));
        assertEquals(1, WrongQuestionDbHelper.getInstance(a).countByType("km04"));
    }

    @Test
    public void longMockExamShowsHoursPagesAndHandsInOnTimeOut() throws Exception {
        final OnlinePracticeActivity a = start(pickMode("科目一", "km01", "模拟考试/3"));
        // km01 starts at one hour, shown as hours, minutes and seconds, and counts down on the
        // main looper clock, so idleFor moves it on.
        assertEquals("01 : 00 : 00", text(a, R.id.timer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00 : 59 : 59", text(a, R.id.timer));
        assertEquals("1/60", text(a, R.id.tx_question_num));
        // Moving the pager to index 49 is followed by a wait for the adapter to hold all 60
        // questions the counter announces.
        a.questionPager.setCurrentItem(49);
        waitFor(() -> a.questionPager.getAdapter().getCount() == 60);

        assertNull(dialog(a, "esd"));
        // No dialog shows before the time is up; idling 65 minutes passes the 60-minute limit,
        // which hands in the blank exam for 0分.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(65));
        assertEquals("0分", dialogText(a, R.id.exam_score));
    }

    @Test
    public void stageTestReturnsOneWhenPassedAndZeroOtherwise() throws Exception {
        Screens.login("110101199001011234", "123456");
        OnlinePracticeActivity failed = test("1", "101", null, false);
        assertEquals("0分", dialogText(failed, R.id.exam_score));
        exit(failed);
        assertEquals(0, shadowOf(failed).getResultCode());

        final OnlinePracticeActivity again = test("1", "101", null, false);
        // Continue on a failed test finishes the screen and starts a retake flagged
        // FLAG_ACTIVITY_FORWARD_RESULT, so the retake's result goes to whoever started the first
        // attempt.
        dialog(again, "esd").findViewById(R.id.btn_continue).performClick();
        waitFor(again::isFinishing);
        Intent retake = shadowOf(again).getNextStartedActivity();
        assertTrue((retake.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        OnlinePracticeActivity passed = test(retake, true);
        assertEquals("100分", dialogText(passed, R.id.exam_score));
        // A passed stage test hides continue, and exiting returns result code 1, while the failed
        // one returned 0.
        assertEquals(View.GONE, dialog(passed, "esd").findViewById(R.id.btn_continue).getVisibility());
        exit(passed);
        assertTrue(passed.isFinishing());
        assertEquals(1, shadowOf(passed).getResultCode());
    }

    @Test
    public void graduationTestPassesAfterTheRulesNumberOfPasses() throws Exception {
        Screens.login("110101199001011234", "123456");
        // Graduation counts passes against the rule: here two are needed, so the first pass exits
        // with 0 and a toast saying 1 of 2 is done, and the second exits with 3.
        OnlinePracticeActivity first = test("0", null, null, true);
        exit(first);
        assertEquals("结业测试总共需要2次，目前已完成1次", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(first).getResultCode());

        OnlinePracticeActivity second = test("0", null, null, true);
        exit(second);
        assertEquals(3, shadowOf(second).getResultCode());
    }

    @Test
    public void classroomPracticeRetrySendsCoursewareAndStageOnce() throws Exception {
        Screens.login("110101199001011234", "123456");
        // Classroom practice for courseware CW4 in stage 101; with an expired token the first exit
        // leaves the screen open, and the retry with the real token ends with result code 2.
        OnlinePracticeActivity a = test("2", "CW4", "101", true);
        String token = AppConfig.token;
        AppConfig.token = "expired";
        exit(a);
        assertFalse(a.isFinishing());
        AppConfig.token = token;
        exit(a);
        assertEquals(2, shadowOf(a).getResultCode());
        JSONArray results = StandInServer.start().store.list("examResults");
        // The last examResults entry is the submission, and its itemId joins courseware and stage
        // as "CW4,101".
        JSONObject submitted = results.getJSONObject(results.length() - 1);
        assertEquals("CW4,101", submitted.getString("itemId"));

        // Reloading stage 101 shows the submitted score as testResult of the course at index 3 of
        // the stage's course list.
        StageLoadTask.StageRequest request = new StageLoadTask.StageRequest();
        request.registerId = AppConfig.studentInfo.registerId;
        request.ruleId = AppConfig.studentInfo.ruleId;
        request.stageId = "101";
        StageLoadTask stage = new StageLoadTask(new TaskWaiter());
        stage.payload = request;
        CoursewareDto practised = ((StageDto) TaskWaiter.run(stage).result).courses.get(3);
        assertEquals(submitted.getString("score"), practised.testResult);
    }
}
