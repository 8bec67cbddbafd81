/*
 * Checks question practice under Robolectric: opening a category from OnlinePracticeFragment,
 * answer feedback, wrong-answer recording, scoring of multiple-answer questions, favourite and
 * wrong-question lists per category and overall, a question with no options, and paging in
 * SimulationsActivity. Helpers from PracticeTestBase start the practice screens, pick a mode
 * within a category, reach question pages and tap answers. Tests rely on the favourites and
 * wrong-question databases that earlier steps fill.
 */
package com.zenvozo.wylx.activity;

import static com.zenvozo.wylx.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.QuestioneDto;
import com.zenvozo.wylx.fragment.OnlinePracticeFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.WrongQuestionDbHelper;

/**
 * Each test builds its own screens, and the question with no options is restored in finally.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeJobsTest extends PracticeTestBase {

    @Test
    public void practisesCategoryWithFeedbackAndPaging() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Hosts OnlinePracticeFragment in a bare activity. executePendingTransactions attaches it
        // at once so its category button can be found and clicked.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OnlinePracticeFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        host.findViewById(R.id.btn_km01).performClick();
        Intent category = shadowOf(host).getNextStartedActivity();
        assertEquals("km01", category.getStringExtra("type"));
        // The category screen's title and a mode label are passed to pickMode, which starts the
        // sequential practice shown next.
        final OnlinePracticeActivity a = start(pickMode(category.getStringExtra("title"), "km01", "顺序练习/1"));
        assertEquals("科目一顺序练习", text(a, R.id.title_name));
        assertEquals("1/60", text(a, R.id.tx_question_num));

        // A wrong answer shows the analysis with the right answer and stores one wrong km01
        // question.
        tap(a, 0, "B");
        assertEquals(View.VISIBLE, a.findViewById(R.id.analyse_container).getVisibility());
        assertEquals("您答错了,标准答案为:A", text(a, R.id.wrong_toast));
        assertEquals(1, WrongQuestionDbHelper.getInstance(a).countByType("km01"));

        a.findViewById(R.id.next_question).performClick();
        assertEquals("2/60", text(a, R.id.tx_question_num));
        // A right answer marks the chosen option with the right icon and keeps the analysis
        // hidden.
        tap(a, 1, "B");
        ImageView state = (ImageView) page(a, 1).getView().findViewWithTag("B").findViewById(R.id.ic_state);
        assertEquals(R.drawable.ic_right, shadowOf(state.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, a.findViewById(R.id.analyse_container).getVisibility());

        a.questionPager.setCurrentItem(49);
        // Jumping to item 49 waits until the adapter holds all 60 questions, and the counter then
        // reads 50/60.
        waitFor(() -> a.questionPager.getAdapter().getCount() == 60);
        assertEquals("50/60", text(a, R.id.tx_question_num));
        assertEquals(49, a.questionPager.getCurrentItem());
    }

    @Test
    public void multipleAnswerQuestionCountsEachRightOptionOnce() throws Exception {
        OnlinePracticeActivity a = start(practice("km04", "科目四顺序练习", 1));
        QuestioneDto question = (QuestioneDto) page(a, 2).getArguments().getSerializable("question");
        assertEquals("A,B,C", question.answers);
        // The answer is A, B and C. Tapping A twice, then B and C, counts A once, so the question
        // is right and is not recorded as wrong.
        tap(a, 2, "A,A,B,C");
        assertTrue(question.answerRight);
        assertFalse(WrongQuestionDbHelper.getInstance(a).isWrongByType("km04", question.id));

        // A fresh screen gives an unanswered copy of the question. Adding D to A, B and C makes it
        // wrong.
        a = start(practice("km04", "科目四顺序练习", 1));
        question = (QuestioneDto) page(a, 2).getArguments().getSerializable("question");
        tap(a, 2, "D,A,B,C");
        assertFalse(question.answerRight);
    }

    @Test
    public void favouritesAreShownByCategoryAndAllUntilEmptied() throws Exception {
        OnlinePracticeActivity a = start(practice("km04", "科目四顺序练习", 1));
        // The first two km04 questions are favourited, so the category's favourites show two.
        a.findViewById(R.id.btn_question_fav).performClick();
        assertEquals("取消收藏", text(a, R.id.tx_btn_question_fav));
        a.findViewById(R.id.next_question).performClick();
        a.findViewById(R.id.btn_question_fav).performClick();

        OnlinePracticeActivity byCategory = start(pickMode("科目四", "km04", "我的收藏/4"));
        assertEquals("1/2", text(byCategory, R.id.tx_question_num));
        assertEquals("取消收藏", text(byCategory, R.id.tx_btn_question_fav));
        tap(byCategory, 1, "B");
        // Removing the current favourite leaves one question with the analysis hidden. Removing
        // the last one clears the list and closes the screen.
        byCategory.findViewById(R.id.btn_question_fav).performClick();
        assertEquals("1/1", text(byCategory, R.id.tx_question_num));
        assertEquals(View.GONE, byCategory.findViewById(R.id.analyse_container).getVisibility());
        byCategory.findViewById(R.id.btn_question_fav).performClick();
        assertEquals("收藏已被清空", ShadowToast.getTextOfLatestToast());
        assertTrue(byCategory.isFinishing());

        // With no km04 favourites left, pickMode starts nothing and a toast explains why.
        assertNull(pickMode("科目四", "km04", "我的收藏/4"));
        assertEquals("科目四暂未收藏题目", ShadowToast.getTextOfLatestToast());

        // The first screen's button favourites a question again, so the all-favourites mode 6
        // shows exactly one.
        a.findViewById(R.id.btn_question_fav).performClick();
        OnlinePracticeActivity all = start(practice("my_collect", "我的收藏", 6));
        assertEquals("1/1", text(all, R.id.tx_question_num));
        all.findViewById(R.id.btn_question_fav).performClick();
        assertEquals("收藏已被清空", ShadowToast.getTextOfLatestToast());
        assertTrue(all.isFinishing());
    }

    @Test
    public void wrongQuestionsAreShownByCategoryAndAllUntilRemoved() throws Exception {
        OnlinePracticeActivity a = start(practice("km04", "科目四顺序练习", 1));
        // A wrong tap on question 0 puts one km04 question in the wrong list.
        tap(a, 0, "B");

        OnlinePracticeActivity byCategory = start(pickMode("科目四", "km04", "我的错题/5"));
        assertEquals("1/1", text(byCategory, R.id.tx_question_num));
        assertEquals("移除此题", text(byCategory, R.id.tx_btn_question_fav));
        // Removing the only wrong question empties the list and closes the screen, and the
        // category then refuses to open.
        byCategory.findViewById(R.id.btn_question_fav).performClick();
        assertEquals("错题集被清空", ShadowToast.getTextOfLatestToast());
        assertTrue(byCategory.isFinishing());

        assertNull(pickMode("科目四", "km04", "我的错题/5"));
        assertEquals("科目四暂无错题", ShadowToast.getTextOfLatestToast());

        // Two more wrong answers give the all-wrongs mode 7 two entries, and removing both closes
        // it.
        tap(a, 1, "C");
        tap(a, 3, "B");
        OnlinePracticeActivity all = start(practice("my_wrongs", "错题集", 7));
        assertEquals("1/2", text(all, R.id.tx_question_num));
        all.findViewById(R.id.btn_question_fav).performClick();
        assertEquals("1/1", text(all, R.id.tx_question_num));
        all.findViewById(R.id.btn_question_fav).performClick();
        assertEquals("错题集被清空", ShadowToast.getTextOfLatestToast());
        assertTrue(all.isFinishing());
    }

    @Test
    public void aQuestionWithoutOptionsFailsItsPage() throws Exception {
        // Takes out the options of the first km04 question found. The practice screen then
        // finishes with a fetch-failure toast, and the options are put back in finally.
        JSONObject question = Screens.store().find("questions", "category", "km04");
        Object options = question.remove("option");
        try {
            OnlinePracticeActivity a = start(practice("km04", "科目四顺序练习", 1));
            assertTrue(a.isFinishing());
            assertEquals("题集获取失败,请重试", ShadowToast.getTextOfLatestToast());
        } finally {
            question.put("option", options);
        }
    }

    @Test
    public void simulationShowsFirstPageAndPagesWithPreNext() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimulationsActivity.class)
                .putExtra("title", "科目一模拟").putExtra("type", "km01").putExtra("mode", 1);
        final SimulationsActivity s = Robolectric.buildActivity(SimulationsActivity.class, intent).setup().get();
        // The simulation adapter arrives asynchronously, so the test waits for it before reading
        // the first of 50 questions.
        waitFor(() -> s.viewPager.getAdapter() != null);
        assertEquals("1/50", text(s, R.id.tx_question_num));
        assertTrue(text(s, R.id.question).startsWith("(单选)在没有中心线的城市道路上"));
        s.findViewById(R.id.next_question).performClick();
        assertEquals("2/50", text(s, R.id.tx_question_num));
        assertEquals(1, s.viewPager.getCurrentItem());
        // Going back from the first question shows a toast and leaves the counter at 1/50.
        s.findViewById(R.id.pre_question).performClick();
        s.findViewById(R.id.pre_question).performClick();
        assertEquals("已经是第一题", ShadowToast.getTextOfLatestToast());
        assertEquals("1/50", text(s, R.id.tx_question_num));
    }
}
