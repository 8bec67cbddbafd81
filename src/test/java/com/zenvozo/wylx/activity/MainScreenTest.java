/*
 * Drives MainActivity and the screens it opens under Robolectric, covering each login outcome,
 * browsing courses logged out and logged in, the rules that keep courses closed, password changes,
 * the user-centre and settings entries, and exiting. Tests change rows in the JSON lists from
 * Screens.store() before acting, and most undo those changes in finally blocks so later tests see
 * the same data. Helpers build MainActivity through the shared static controller, poll with await
 * for replies from background tasks, and check each started Intent with started. settle runs after
 * every test to drain TaskExecutor's pool and the main looper, then logs out and clears
 * AppConfig.rule so no session or rule carries into the next test.
 */
package com.zenvozo.wylx.activity;

import static com.zenvozo.wylx.activity.CourseTestSupport.dialogShowing;
import static com.zenvozo.wylx.activity.Screens.await;
import static com.zenvozo.wylx.activity.Screens.store;
import static com.zenvozo.wylx.activity.Screens.text;
import static com.zenvozo.wylx.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.CoursewareDto;
import com.zenvozo.wylx.bean.QuestioneDto;
import com.zenvozo.wylx.bean.StudentInfo;
import com.zenvozo.wylx.ui.component.BottomTabBar;
import com.zenvozo.wylx.ui.component.NavTabBar;
import com.zenvozo.wylx.ui.component.TransformViewPager;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;
import unnamed.LoginPreferences;
import unnamed.FavoriteDbHelper;
import unnamed.LocalDataReader;
import unnamed.TaskExecutor;

/**
 * Issue 7: the main screen, login and course browsing, started as StartActivity starts MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Lets the tasks a test started answer in that test, then leaves the session logged out.
     */
    @After
    public void settle() throws Exception {
        // The pool is reached through TaskExecutor's private field so the loop below can see
        // whether any task is still running or queued.
        Field executor = TaskExecutor.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor.get(TaskExecutor.getInstance());
        // The counter counts consecutive idle checks and drops back to 0 whenever a task is active
        // or queued. The loop ends only after five idle checks in a row, each after idling the
        // main looper and sleeping 20 ms. A reply that queues a new task on its third quiet pass
        // resets the count, so follow-up requests started from callbacks also finish inside this
        // test.
        for (int quiet = 0; quiet < 5; quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0) {
            // Idling the main looper delivers the results that finished tasks posted, and these
            // may start further tasks.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        Screens.logout();
        AppConfig.rule = null;
    }

    /**
     * Set by main() and replaced on each call, so pause, resume, recreate and newIntent in a test
     * act on the MainActivity that test built last.
     */
    static ActivityController<MainActivity> controller;

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so views
     * and fragments exist when this returns.
     */
    static MainActivity main() throws Exception {
        store();
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        return controller.get();
    }

    /**
     * The course list of the stage page on screen.
     */
    static ListView courseList(MainActivity main) {
        // Takes the first fragment of the activity as the course page and looks for the child page
        // whose "position" argument matches the pager's current item.
        TransformViewPager pager = (TransformViewPager) main.findViewById(R.id.my_course_view_pager);
        Fragment courses = main.getSupportFragmentManager().getFragments().get(0);
        for (Fragment page : courses.getChildFragmentManager().getFragments()) {
            // Pages that are not yet created, or whose view is not yet inflated, are skipped.
            // While none matches, the method returns null, which is why callers poll it with
            // await.
            if (page != null && page.getView() != null && page.getArguments().getInt("position") == pager.getCurrentItem()) {
                return (ListView) page.getView().findViewById(R.id.item_list);
            }
        }
        return null;
    }

    static Intent started(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each call uses up one start. If
        // nothing was started, the next line throws on null, so this both checks and consumes one
        // start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static LoginActivity loginScreen(MainActivity main) {
        // While logged out, tapping tab 2 leaves tab 0 selected and starts LoginActivity. The
        // screen is then built from that intent.
        BottomTabBar tabs = (BottomTabBar) main.findViewById(R.id.main_bottombar);
        tabs.getTabView(2).performClick();
        assertEquals(0, tabs.getCurrentSelectedPosition());
        return Robolectric.buildActivity(LoginActivity.class, started(main, LoginActivity.class)).setup().get();
    }

    /**
     * Always ticks the agreement box, so the click goes past the agreement check to the request.
     */
    static void submit(LoginActivity login, String name, String password) {
        type(login, R.id.login_name, name);
        type(login, R.id.login_pwd, password);
        ((CheckBox) login.findViewById(R.id.checkbox_agreement)).setChecked(true);
        login.findViewById(R.id.btn_tologin).performClick();
    }

    @Test
    public void logInFromTheUserCentre() throws Exception {
        MainActivity main = main();
        LoginActivity login = loginScreen(main);
        type(login, R.id.login_name, "110101199001011234");
        type(login, R.id.login_pwd, "123456");
        ((CheckBox) login.findViewById(R.id.auto_login)).setChecked(true);
        login.findViewById(R.id.btn_tologin).performClick();
        // Auto-login alone is not enough: with the agreement box unticked the click only shows a
        // toast and sends nothing.
        assertEquals("请 先勾选同意用户协议和隐私条款", ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.checkbox_agreement)).setChecked(true);
        login.findViewById(R.id.btn_tologin).performClick();
        // The login reply arrives from a background task, so the test polls until a token is set.
        await(() -> AppConfig.token != null);
        assertEquals("张三", AppConfig.studentInfo.name);
        Intent back = started(login, MainActivity.class);
        assertEquals("loginSuccess", back.getStringExtra("state"));
        assertTrue(LoginPreferences.isAutoLogin(login));
        assertEquals("110101199001011234", LoginPreferences.getLastUserName(login));
        assertEquals("123456", LoginPreferences.getLastUserPwd(login));
        // Handing the loginSuccess intent back to the original MainActivity makes it finish and
        // start a fresh one, which is built on the next line.
        controller.newIntent(back);
        assertTrue(main.isFinishing());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, started(main, MainActivity.class)).setup().get();
        // When logged in, the fresh screen shows four stage tabs, while a logged-out screen shows
        // one.
        stagesShown(again, 4);
        assertEquals("继续学习", text(again, R.id.tologin_des));
        assertEquals("学员:张三,欢迎回来", text(again, R.id.loginstate_des1));
    }

    @Test
    public void loginPicksRegistrationOrAreaAndShowsRefusals() throws Exception {
        final LoginActivity login = loginScreen(main());
        submit(login, "110101199001011234", "654321");
        // A wrong password produces a refusal dialog, which carries the server's code and message
        // in one text.
        Dialog refused = dialogShowing(R.id.tv_login_dialog_message);
        assertEquals("420002:密码错误", text(refused.findViewById(android.R.id.content), R.id.tv_login_dialog_message));
        refused.dismiss();

        // This ID number has more than one registration, so login opens the registration list for
        // a result with request code 1.
        submit(login, "110101199606066789", "123456");
        // Robolectric also queues plain starts here (the login screen itself) and hands out the latest.
        await(() -> shadowOf(login).peekNextStartedActivityForResult().requestCode == 1);
        Intent regs = shadowOf(login).getNextStartedActivityForResult().intent;
        RegListActivity list = Robolectric.buildActivity(RegListActivity.class, regs).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.item_list);
        // Tapping row 1 sets the list's result. receiveResult hands that result to the login
        // screen, and login then completes with registration R1007.
        rows.getAdapter().getView(1, null, rows).performClick();
        shadowOf(login).receiveResult(regs, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        await(() -> AppConfig.token != null);
        assertEquals("R1007", AppConfig.studentInfo.registerId);
        started(login, MainActivity.class);
        // A second login with the same ID number returns the registration that was picked on
        // screen.
        assertEquals("R1007", ((StudentInfo) Screens.login("110101199606066789", "123456").result).registerId);
        // Logging out here lets the next submit start without a session.
        Screens.logout();

        // For this ID number an area list appears instead. It has three rows, and picking row 1
        // logs in with registration R1008.
        submit(login, "110101199707077890", "123456");
        await(() -> login.findViewById(R.id.lay_area).getVisibility() == View.VISIBLE);
        ListView areas = (ListView) login.findViewById(R.id.lv_area);
        assertEquals(3, areas.getAdapter().getCount());
        View ningbo = areas.getAdapter().getView(1, null, areas);
        assertEquals("宁波市", text(ningbo, R.id.tv_name));
        ningbo.performClick();
        await(() -> AppConfig.token != null);
        assertEquals("R1008", AppConfig.studentInfo.registerId);
        started(login, MainActivity.class);
        Screens.logout();

        // For this account the server asks for a password change. Confirming opens
        // ModifyPwdActivity with KEY_ID 1008, the same student whose mustChangePassword flag the
        // password test clears.
        submit(login, "110101199808088901", "123456");
        Dialog change = dialogShowing(R.id.btn_confirm);
        change.findViewById(R.id.btn_confirm).performClick();
        assertEquals("1008", started(login, ModifyPwdActivity.class).getStringExtra("KEY_ID"));
    }

    @Test
    public void browseCoursesLoggedOut() throws Exception {
        // When logged out, one stage tab appears with four courses, and the prompts invite a login
        // or a sign-up.
        MainActivity main = main();
        NavTabBar stages = stagesShown(main, 1);
        assertEquals("登录后可查看学习进度,继续上次的学习", text(main, R.id.loginstate_des1));
        assertEquals("学驾报名", text(main, R.id.tologin_des));
        assertEquals(4, courseList(main).getAdapter().getCount());
        // title_btn_left opens the type menu, and each menu item switches the course type. The
        // first switch here is left pending on purpose.
        main.findViewById(R.id.title_btn_left).performClick();
        main.findViewById(R.id.main_popwindow_jxjy).performClick();
        // Back to the cached type before that reply: its pages show without the loading view.
        main.findViewById(R.id.title_btn_left).performClick();
        main.findViewById(R.id.main_popwindow_jsll).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.my_course_loading).getVisibility());
        main.findViewById(R.id.title_btn_left).performClick();
        main.findViewById(R.id.main_popwindow_jxjy).performClick();
        // Switching to the jxjy type again waits for its reply, which relabels the first tab.
        await(() -> "科目四".equals(text(stages.getTabView(0), R.id.item_text)));
        main.findViewById(R.id.title_btn_left).performClick();
        main.findViewById(R.id.main_popwindow_jsll).performClick();
        stagesShown(main, 1);

        main.findViewById(R.id.title_btn_left).performClick();
        // The menu is visible once opened and becomes invisible again after an item is chosen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_pop_window).getVisibility());
        main.findViewById(R.id.main_popwindow_dlaq).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.main_pop_window).getVisibility());
        // The dlaq type has two stages, and its second stage holds a single course.
        await(() -> stages.getNavLayout().getChildCount() == 2);
        stages.getTabView(1).performClick();
        await(() -> courseList(main) != null && courseList(main).getAdapter() != null);
        ListView list = courseList(main);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("道路驾驶", text(row, R.id.item_name));

        // The ad picture is the first child of the ad container and loads asynchronously. Tapping
        // it opens WebActivity. The pattern accepts either of two ad pages, so the test does not
        // depend on which ad is shown first.
        ImageView picture = (ImageView) ((ViewGroup) main.findViewById(R.id.my_course_ad)).getChildAt(0);
        await(() -> picture.getDrawable() != null);
        picture.performClick();
        String page = started(main, WebActivity.class).getStringExtra("url");
        assertTrue(page, page.matches("http://www\\.learning-portal\\.example/ad/(safety-week|signup)\\.html"));

        // When logged out, tapping a course starts LoginDialog instead of the course. The guest
        // choice opens the web course for stage 103, and a second dialog built from the same
        // intent checks that the student choice opens LoginActivity.
        list.performItemClick(row, 0, 0);
        Intent prompt = started(main, LoginDialog.class);
        LoginDialog dialog = Robolectric.buildActivity(LoginDialog.class, prompt).setup().get();
        dialog.findViewById(R.id.guest_login).performClick();
        assertEquals("103", started(dialog, WebPageCourseActivity.class).getStringExtra("learnstageId"));
        dialog = Robolectric.buildActivity(LoginDialog.class, prompt).setup().get();
        dialog.findViewById(R.id.student_login).performClick();
        started(dialog, LoginActivity.class);

        main.findViewById(R.id.title_btn_left).performClick();
        main.findViewById(R.id.main_popwindow_jsll).performClick();
        stagesShown(main, 1);
        // Ends with a pause and resume after going back to the jsll type, so the resume path runs
        // on that state within the test.
        controller.pause().resume();
    }

    /**
     * Logs in as StartActivity's auto-login leaves it (saved credentials and student) and opens
     * the main screen.
     */
    static MainActivity loggedIn(String idNumber, String stuCode) throws Exception {
        // stuCode may be null. The tests use null for accounts that meet the activation,
        // face-collection and password-change paths.
        Screens.login(idNumber, "123456", stuCode);
        LocalDataReader.saveStudentInfo(AppConfig.studentInfo);
        LoginPreferences.setLastUserName(RuntimeEnvironment.getApplication(), idNumber);
        LoginPreferences.setLastUserPwd(RuntimeEnvironment.getApplication(), "123456");
        return main();
    }

    /**
     * Appends one session row per call. For example, browseMyCourses adds four 1800 s rows, which
     * is 7200 s, shown as two hours and zero minutes.
     */
    static void studied(String registerId, String courseId, String stageId, int seconds) throws Exception {
        store().list("sessions").put(new JSONObject().put("registerId", registerId).put("courseId", courseId)
                .put("learnstageId", stageId).put("seconds", seconds).put("status", "0"));
    }

    static void forget(String registerId, String list) throws Exception {
        JSONArray rows = store().list(list);
        // Walks backwards so that removing row i does not shift rows that are still to be checked.
        for (int i = rows.length() - 1; i >= 0; i--) {
            if (registerId.equals(rows.getJSONObject(i).optString("registerId"))) {
                rows.remove(i);
            }
        }
    }

    static NavTabBar stagesShown(MainActivity main, int count) throws Exception {
        NavTabBar stages = (NavTabBar) main.findViewById(R.id.my_course_navtab);
        // Waits for the tab count to match and for the current stage's list to have at least one
        // row, because tabs and course rows arrive in separate steps.
        await(() -> stages.getNavLayout().getChildCount() == count && courseList(main) != null
                && courseList(main).getAdapter() != null && courseList(main).getAdapter().getCount() > 0);
        return stages;
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void browseMyCourses() throws Exception {
        // Runs at xxhdpi so the check below proves that each of the four tab labels fits on one
        // line at that density.
        try {
            for (String course : new String[]{"CW1", "CW2", "CW3", "CW4"}) {
                // The 7200 s on stage 101 matches its 120-minute requirement, so the page below
                // shows 0 minutes remaining and the stage test button.
                studied("R1006", course, "101", 1800);
            }
            MainActivity main = loggedIn("110101199606066789", "S1006");
            NavTabBar stages = stagesShown(main, 4);
            for (int i = 0; i < 4; i++) {
                TextView tab = (TextView) stages.getTabView(i).findViewById(R.id.item_text);
                assertEquals(tab.getText().toString(), 1, tab.getLineCount());
            }
            await(() -> text(main, R.id.loginstate_des2).length() > 0);
            assertEquals("已学学时:2时0分", text(main, R.id.loginstate_des2));
            assertEquals("继续学习", text(main, R.id.tologin_des));
            ListView list = courseList(main);
            View page = (View) list.getParent().getParent();
            assertEquals("要求时长：120分钟", text(page, R.id.tv_total_time));
            assertEquals("剩余时长：0分钟", text(page, R.id.tv_stage_learned));
            assertEquals(View.VISIBLE, page.findViewById(R.id.stage_test).getVisibility());
            assertEquals("阶段测试", text(page, R.id.stage_test));
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("交通信号", text(row, R.id.item_name));
            assertEquals("剩余时长:0分钟", text(row, R.id.item_learned_time));

            // With progress recorded, the main button continues learning and opens
            // OnlinePracticeCourseActivity for course CW4 on stage 101.
            main.findViewById(R.id.notice_to_login).performClick();
            Intent course = started(main, OnlinePracticeCourseActivity.class);
            assertEquals("CW4", ((CoursewareDto) course.getSerializableExtra("course")).id);
            assertEquals("101", course.getStringExtra("learnstageId"));
            studied("R1006", "CW5", "102", 600);
            // Returning 600 s added raises the total to 7800 s. That is the earlier 7200 s plus
            // 600 s, shown as two hours and ten minutes.
            shadowOf(main).receiveResult(course, 1, new Intent().putExtra("addPeriod", 600).putExtra("gainPeriod", "1800"));
            assertEquals("已学学时:2时10分", text(main, R.id.loginstate_des2));

            // Tapping the first row opens its video course at the first video, from time 0.
            list.performItemClick(row, 0, 0);
            CoursewareDto video = (CoursewareDto) started(main, VideoCourseActivity.class).getSerializableExtra("course");
            assertEquals("CW1", video.id);
            assertEquals("V1", video.currentVideo);
            assertEquals("0", video.videoTime);
            assertEquals("交通信号（上）", video.videoName);
            assertEquals(1, video.videos.size());
            // The stage test button opens practice of type "1" for stage 101.
            page.findViewById(R.id.stage_test).performClick();
            Intent test = started(main, OnlinePracticeActivity.class);
            assertEquals("1", test.getStringExtra("type"));
            assertEquals("101", test.getStringExtra("itemId"));

            // Adds time on stages 102 to 104 and passing results for stages 101 and 104. After the
            // resume, the main button turns to the final test, which opens practice of type "0".
            studied("R1006", "CW6", "103", 3600);
            studied("R1006", "CW7", "104", 3600);
            studied("R1006", "CW5", "102", 3000);
            for (String stage : new String[]{"101", "104"}) {
                store().list("examResults").put(new JSONObject().put("registerId", "R1006").put("type", "1")
                        .put("itemId", stage).put("result", "1"));
            }
            controller.pause().resume();
            await(() -> "结业测试".equals(text(main, R.id.tologin_des)));
            main.findViewById(R.id.notice_to_login).performClick();
            assertEquals("0", started(main, OnlinePracticeActivity.class).getStringExtra("type"));
        } finally {
            // Removes every R1006 session and exam result, including those from earlier calls,
            // even if an assertion failed.
            forget("R1006", "sessions");
            forget("R1006", "examResults");
        }
    }

    @Test
    public void courseTheRuleDoesNotYetAllowShowsItsMessage() throws Exception {
        // Under account S1007, course 3 of the first stage and the first course of stage 3 each
        // show a refusal message instead of opening.
        MainActivity main = loggedIn("110101199606066789", "S1007");
        NavTabBar stages = stagesShown(main, 4);
        ListView list = courseList(main);
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 0);
        assertEquals("请先完成其它课件学习", text(dialogShowing(R.id.dialog_msg).findViewById(android.R.id.content), R.id.dialog_msg));
        ShadowDialog.getLatestDialog().dismiss();
        stages.getTabView(3).performClick();
        // Each stage page has its own ListView, so the test waits for a different instance with an
        // adapter.
        await(() -> courseList(main) != list && courseList(main).getAdapter() != null);
        ListView last = courseList(main);
        last.performItemClick(last.getAdapter().getView(0, null, last), 0, 0);
        assertEquals("请先完成其它阶段的学习", text(dialogShowing(R.id.dialog_msg).findViewById(android.R.id.content), R.id.dialog_msg));
        // Neither refused tap started a screen.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void courseTappedBeforeItsStageIsBackAfterARotationWaitsForIt() throws Exception {
        stagesShown(loggedIn("110101199606066789", "S1006"), 4);
        ListView list;
        // The stand-in answers nothing while its store is held, so the tap comes before the stage.
        synchronized (store()) {
            // recreate replaces the activity, and controller.get() now returns the new one, whose
            // stage details have not arrived.
            controller.recreate();
            list = courseList(controller.get());
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
        }
        // Once the synchronized block is left the stage reply gets through. The same list then
        // shows the required time, and the same tap that did nothing before opens the video
        // course.
        View page = (View) list.getParent().getParent();
        await(() -> "要求时长：120分钟".equals(text(page, R.id.tv_total_time)));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        started(controller.get(), VideoCourseActivity.class);
    }

    @Test
    public void stageTabsFollowTheFingerAndLetTheBackKeyThrough() throws Exception {
        MainActivity main = loggedIn("110101199606066789", "S1006");
        NavTabBar stages = stagesShown(main, 4);
        // The first move starts the drag; from there the tabs move as far as the finger.
        int dragging = 200 - ViewConfiguration.get(main).getScaledTouchSlop() - 2;
        stages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 20, 0));
        stages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, dragging, 20, 0));
        stages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, dragging - 4, 20, 0));
        assertEquals(4, stages.getScrollX());
        // The back key is sent while the tab bar holds focus. The tab bar does not consume it, so
        // the main screen shows its exit toast.
        stages.requestFocusFromTouch();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    static void tapFirstCourse(MainActivity main) throws Exception {
        stagesShown(main, 4);
        ListView list = courseList(main);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    @Test
    public void activationGateKeepsCoursesClosedAndTheCardIsRefused() throws Exception {
        // Without a student code the first course is closed behind an activation dialog. A refused
        // card leaves it closed, and the next tap shows the dialog again without starting any
        // screen.
        MainActivity main = loggedIn("110101200010100123", null);
        tapFirstCourse(main);
        Dialog activate = dialogShowing(R.id.activate_cardno);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        ((TextView) activate.findViewById(R.id.activate_cardno)).setText("88880001");
        ((TextView) activate.findViewById(R.id.activate_pwd)).setText("123456");
        activate.findViewById(R.id.btn_confirm).performClick();
        Screens.awaitToast("420007:激活卡号或密码错误");
        tapFirstCourse(main);
        dialogShowing(R.id.activate_cardno);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void faceCollectionUploadsThePhotoTheNextLoginCarries() throws Exception {
        try {
            MainActivity main = loggedIn("110101199909099012", null);
            tapFirstCourse(main);
            // Without a face photo, a course tap asks the user to collect one first. Confirming
            // opens LiveStartActivity, where a shot is taken.
            Dialog ask = dialogShowing(R.id.btn_confirm);
            assertEquals("您尚未采集人脸，立即采集？", text(ask.findViewById(android.R.id.content), R.id.dialog_msg));
            ask.findViewById(R.id.btn_confirm).performClick();
            Intent live = started(main, LiveStartActivity.class);
            CourseTestSupport.shoot(Robolectric.buildActivity(LiveStartActivity.class, live).setup().get(), false);
            Screens.awaitToast("人脸采集成功");
            // After the upload the student's face URL is set, so the same course tap now opens the
            // video course.
            await(() -> "http://www.learning-portal.example/face/1009.jpg".equals(AppConfig.studentInfo.faceUrl));
            tapFirstCourse(main);
            started(main, VideoCourseActivity.class);
        } finally {
            // Removes the uploaded photo so student 1009 is asked again in later runs.
            store().find("students", "id", "1009").remove("facePhoto");
        }
    }

    static BottomTabBar tab(MainActivity main, int position) {
        BottomTabBar tabs = (BottomTabBar) main.findViewById(R.id.main_bottombar);
        tabs.getTabView(position).performClick();
        // Runs the work that the tab click posted, so the selected page is in place on return.
        ShadowLooper.idleMainLooper();
        return tabs;
    }

    static void changePassword(ModifyPwdActivity screen, String old) {
        type(screen, R.id.old_pwd, old);
        type(screen, R.id.new_pwd, "Abc12345");
        type(screen, R.id.new_pwd_again, "Abc12345");
        screen.findViewById(R.id.btn_modify_pwd).performClick();
    }

    @Test
    public void changePasswordFromTheUserCentreAndWhenTheServerAsksForIt() throws Exception {
        try {
            MainActivity main = loggedIn("110101199001011234", null);
            tab(main, 2);
            main.findViewById(R.id.user_modify_psd).performClick();
            ModifyPwdActivity screen = Robolectric.buildActivity(ModifyPwdActivity.class, started(main, ModifyPwdActivity.class)).setup().get();
            // Focus starts on the old-password field. Moving it to the new field after the submit
            // shows the local mismatch toast for 111111, and then the server's refusal arrives.
            screen.findViewById(R.id.old_pwd).requestFocus();
            changePassword(screen, "111111");
            screen.findViewById(R.id.new_pwd).requestFocus();
            assertEquals("您输入的密码和原密码不一致", ShadowToast.getTextOfLatestToast());
            Screens.awaitToast("密码修改失败原密码错误");
            changePassword(screen, "123456");
            Screens.awaitToast("密码修改成功");
            // A successful change finishes the screen, opens login, clears the token and saves the
            // new password for student 1001.
            assertTrue(screen.isFinishing());
            started(screen, LoginActivity.class);
            assertEquals(null, AppConfig.token);
            assertEquals("Abc12345", store().find("students", "id", "1001").getString("password"));

            Intent fromLogin = new Intent(RuntimeEnvironment.getApplication(), ModifyPwdActivity.class).putExtra("KEY_ID", "1008");
            screen = Robolectric.buildActivity(ModifyPwdActivity.class, fromLogin).setup().get();
            // The earlier success toast is cleared so that awaitToast can only match the toast
            // from this second change.
            ShadowToast.reset();
            changePassword(screen, "123456");
            Screens.awaitToast("密码修改成功");
            started(screen, LoginActivity.class);
            // The change started from login with KEY_ID clears the student's mustChangePassword
            // flag.
            assertFalse(store().find("students", "id", "1008").has("mustChangePassword"));
        } finally {
            // Restores both passwords and the flag so the login tests and this test can run again.
            store().find("students", "id", "1001").put("password", "123456");
            store().find("students", "id", "1008").put("password", "123456").put("mustChangePassword", true);
        }
    }

    static Intent opened(MainActivity main, int row, Class<?> screen) {
        main.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        return started(main, screen);
    }

    @Test
    public void userCentreAndSettingsOpenTheirScreens() throws Exception {
        MainActivity main = loggedIn("110101199606066789", "S1006");
        stagesShown(main, 4);
        tab(main, 2);
        final ImageView photo = (ImageView) main.findViewById(R.id.user_photo);
        // The stored face photo is decoded only for its width. The photo view counts as loaded
        // when its bitmap has that same width.
        byte[] onFile = Base64.decode(store().find("students", "id", "1006").getString("facePhoto"), Base64.DEFAULT);
        final int width = BitmapFactory.decodeByteArray(onFile, 0, onFile.length).getWidth();
        await(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == width);
        opened(main, R.id.user_center_info, UserInfoActivity.class);
        opened(main, R.id.user_center_learning_records, TrainDetailActivity.class);
        opened(main, R.id.user_center_drive_records, TrainRecordActivity.class);
        main.findViewById(R.id.user_center_wrongs).performClick();
        assertEquals("暂无错题", ShadowToast.getTextOfLatestToast());
        // A km01 favourite is inserted directly into the database so that the favourites entry
        // opens practice in mode 6 instead of an empty toast.
        QuestioneDto favourite = new QuestioneDto();
        favourite.id = "Q-FAV";
        favourite.localType = "km01";
        FavoriteDbHelper.getInstance(main).insertQuestion(favourite);
        assertEquals(6, opened(main, R.id.user_center_favs, OnlinePracticeActivity.class).getIntExtra("mode", 0));
        main.findViewById(R.id.user_center_class_diagnosis).performClick();
        // The diagnosis screen starts only after a reply. peekNextStartedActivity waits without
        // consuming the start that started then checks.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(4, started(main, ClassDiagnosisActivity.class).getParcelableArrayListExtra("data").size());

        tab(main, 3);
        opened(main, R.id.about_us, AboutActivity.class);
        opened(main, R.id.about_help, AppSystemHelpActivity.class);
        assertEquals("隐私条款", opened(main, R.id.privacy_clause, WebActivity.class).getStringExtra("title"));
        assertEquals("用户协议", opened(main, R.id.tv_user_agreement, WebActivity.class).getStringExtra("title"));
        assertEquals("在线客服", opened(main, R.id.service_online, WebActivity.class).getStringExtra("title"));
        opened(main, R.id.about_suggest, UserSuggestActivity.class);
        main.findViewById(R.id.about_update).performClick();
        Screens.awaitToast("当前已是最新版本");
        // A 1.1 release is added for one update check and removed in finally, even if the dialog
        // never appears.
        JSONArray releases = store().list("appReleases");
        releases.put(new JSONObject().put("version", "1.1").put("content", "修正问题").put("url", "http://www.learning-portal.example/app/wylx-1.1.apk"));
        try {
            main.findViewById(R.id.about_update).performClick();
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            releases.remove(releases.length() - 1);
        }
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前版本1.0,有新版本1.1可更新,修正问题,是否升级?", shadowOf(update).getMessage().toString());
        // In this dialog the negative button starts DoUpdateService with the release's download
        // URL.
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent download = shadowOf(main).getNextStartedService();
        assertEquals(DoUpdateService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://www.learning-portal.example/app/wylx-1.1.apk", download.getStringExtra("url"));
    }

    @Test
    public void logOutThenExitWithTwoBackPresses() throws Exception {
        MainActivity main = loggedIn("110101199001011234", null);
        stagesShown(main, 4);
        tab(main, 2);
        main.findViewById(R.id.btn_tologinout).performClick();
        Dialog confirm = dialogShowing(R.id.btn_confirm);
        assertEquals("确定注销当前登录用户?", text(confirm.findViewById(android.R.id.content), R.id.dialog_msg));
        confirm.findViewById(R.id.btn_confirm).performClick();
        // Confirming the logout finishes the screen and clears the token, the student and the
        // saved student info.
        assertTrue(main.isFinishing());
        assertEquals(null, AppConfig.token);
        assertEquals(null, AppConfig.studentInfo);
        assertEquals(null, LocalDataReader.loadStudentInfo());

        MainActivity again = Robolectric.buildActivity(MainActivity.class, started(main, MainActivity.class)).setup().get();
        stagesShown(again, 1);
        assertEquals("学驾报名", text(again, R.id.tologin_des));
        // The restarted screen is logged out, so it shows one stage and the type menu button.
        assertEquals(View.VISIBLE, again.findViewById(R.id.title_btn_left).getVisibility());
        tab(again, 3);
        // When logged out, the suggestion entry opens login. Tab 2 also starts login and leaves
        // tab 3 selected, and the settings label keeps the selected colour.
        opened(again, R.id.about_suggest, LoginActivity.class);
        assertEquals(3, tab(again, 2).getCurrentSelectedPosition());
        started(again, LoginActivity.class);
        TextView settings = (TextView) tab(again, 3).getTabView(3).findViewById(R.id.bottombar_text);
        assertEquals(0xff0f79e7, settings.getCurrentTextColor());

        // The first back press only shows the exit toast, and a second press finishes the
        // activity.
        again.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

}
