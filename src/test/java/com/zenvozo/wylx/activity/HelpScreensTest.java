/*
 * Drives the help screens against the server's store. Feedback and suggestions are submitted and
 * then read back as rows appended to the store's feedback array, and an expired token leaves the
 * feedback button enabled again. The help list is loaded, opened to one answer, and shown with no
 * items. logOut runs Screens.logout after every test.
 */
package com.zenvozo.wylx.activity;

import static com.zenvozo.wylx.activity.Screens.await;
import static com.zenvozo.wylx.activity.Screens.awaitToast;
import static com.zenvozo.wylx.activity.Screens.login;
import static com.zenvozo.wylx.activity.Screens.store;
import static com.zenvozo.wylx.activity.Screens.text;
import static com.zenvozo.wylx.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import com.zenvozo.wylx.R;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    @After
    public void logOut() {
        Screens.logout();
    }

    @Test
    public void feedbackAndSuggestionReachTheServer() throws Exception {
        assertTrue(login("110101199404044567", "123456").success);
        JSONArray feedback = store().list("feedback");
        // before marks where this test's rows begin; later reads index the same JSONArray
        // instance, relying on each submit appending to it.
        int before = feedback.length();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.rb_feedback_2)).setChecked(true);
        type(activity, R.id.et_feedback_problem, "昨天的学时没有显示");
        activity.findViewById(R.id.btn_feedback_submit).performClick();
        // The submit button is disabled while the submission is pending, so it cannot be sent
        // twice.
        assertFalse(activity.findViewById(R.id.btn_feedback_submit).isEnabled());
        awaitToast("提交成功");
        JSONObject stored = feedback.getJSONObject(before);
        // R1004 is the registerId the store gives the student who logged in above, and feedType
        // follows the checked button rb_feedback_2.
        assertEquals("R1004", stored.getString("registerId"));
        assertEquals("2", stored.getString("feedType"));
        assertEquals("昨天的学时没有显示", stored.getString("content"));

        UserSuggestActivity suggest = Robolectric.buildActivity(UserSuggestActivity.class).setup().get();
        type(suggest, R.id.suggest_msg, "希望增加夜间模式");
        suggest.findViewById(R.id.submit).performClick();
        // An empty contact field is refused first, then an address without a valid domain; the row
        // count staying at before + 1 shows neither refusal added a row.
        awaitToast("请输入您的联系方式");
        type(suggest, R.id.suggest_telormail, "lisi@example");
        suggest.findViewById(R.id.submit).performClick();
        awaitToast("错误的邮箱或手机号码,请重新输入");
        assertEquals(before + 1, feedback.length());
        type(suggest, R.id.suggest_telormail, "lisi@example.com");
        suggest.findViewById(R.id.submit).performClick();
        awaitToast("提交成功,感谢您的来信");
        // A suggestion is stored as feedType "4", with the message and the contact joined by a
        // comma.
        assertEquals("4", feedback.getJSONObject(before + 1).getString("feedType"));
        assertEquals("希望增加夜间模式,lisi@example.com", feedback.getJSONObject(before + 1).getString("content"));
        // The suggest screen closes on its own after the success toast, and two seconds of idle
        // time covers that delay.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(suggest.isFinishing());
    }

    @Test
    public void feedbackRefusedWithoutLoginLetsTheUserRetry() throws Exception {
        assertTrue(login("110101199404044567", "123456").success);
        // With the token replaced, the submit is refused; the toast carries the login-expired
        // message, and the button is enabled again for a retry.
        unnamed.AppConfig.token = "expired";
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        activity.findViewById(R.id.btn_feedback_submit).performClick();
        awaitToast("提交失败:登录已失效，请重新登录");
        assertTrue(activity.findViewById(R.id.btn_feedback_submit).isEnabled());
    }

    @Test
    public void helpListsQuestionsAndTapShowsAnswer() throws Exception {
        // store() runs before the screen starts and its result is unused; the list fills
        // asynchronously, so the test waits for an adapter.
        store();
        AppSystemHelpActivity activity = Robolectric.buildActivity(AppSystemHelpActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.item_list);
        await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("为什么学时没有增加？", text(list.getAdapter().getView(1, null, list), R.id.item_question));

        // Clicking position 1 with a null view opens AppSystemHelpAnswerActivity for the second
        // question, whose title and answer text come from that item.
        list.performItemClick(null, 1, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        AppSystemHelpAnswerActivity answer = Robolectric.buildActivity(AppSystemHelpAnswerActivity.class, started).setup().get();
        assertEquals("为什么学时没有增加？", text(answer, R.id.title_name));
        assertTrue(text(answer, R.id.answer).startsWith("学时在签退后计入。"));
    }

    @Test
    public void emptyHelpListShowsItsMessage() throws Exception {
        // The helps array is swapped for an empty one and put back in finally, so the original
        // items return even when the wait times out.
        JSONObject data = store().data;
        JSONArray helps = data.getJSONArray("helps");
        data.put("helps", new JSONArray());
        try {
            final AppSystemHelpActivity activity = Robolectric.buildActivity(AppSystemHelpActivity.class).setup().get();
            await(() -> "暂无帮助信息".equals(text(activity, R.id.fail_text)));
        } finally {
            data.put("helps", helps);
        }
    }
}
