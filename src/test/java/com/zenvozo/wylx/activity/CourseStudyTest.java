/*
 * Exercises the course study screens against the test server. It covers sign-in by face photo,
 * picture code or live capture; the on-screen clock; random checks during study; sign-out with its
 * summary; and how failed checks use up attempts. Tests log in through CourseTestSupport, open a
 * course screen with a courseware id and stage 101, and answer each dialog as it appears. They
 * then wait with await until the server's session record or the screen reaches the expected state.
 * Simulated time passes by idling the main looper, which runs the screens' timers without real
 * waiting.
 */
package com.zenvozo.wylx.activity;

import static com.zenvozo.wylx.activity.CourseTestSupport.await;
import static com.zenvozo.wylx.activity.CourseTestSupport.dialogShowing;
import static com.zenvozo.wylx.activity.CourseTestSupport.login;
import static com.zenvozo.wylx.activity.CourseTestSupport.open;
import static com.zenvozo.wylx.activity.CourseTestSupport.session;
import static com.zenvozo.wylx.activity.CourseTestSupport.takePhoto;
import static com.zenvozo.wylx.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.CoursewareDto;
import com.zenvozo.wylx.bean.QuestioneDto;
import com.zenvozo.wylx.fragment.ImageFragment;
import com.zenvozo.wylx.ui.component.PictureTagLayout;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import java.util.Date;
import java.util.List;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

import unnamed.AppConfig;
import unnamed.FavoriteDbHelper;
import unnamed.WrongQuestionDbHelper;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CourseStudyTest {

    @Test
    public void videoLessonSignsInByFaceStudiesAndSignsOut() throws Exception {
        login("110101199001011234", "123456");
        final VideoCourseActivity screen = open(VideoCourseActivity.class, "CW1", "101");
        // The screen opens with the face-check dialog; confirming it leads to the camera, which is
        // answered with a photo of the same face.
        dialogShowing(R.id.input_check).findViewById(R.id.btn_confirm).performClick();
        takePhoto(screen, true);
        // Sign-in is complete once the server holds an open session for the record and the screen
        // has started its clock.
        await("the sign-in", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject s = session("R1001");
                return s != null && s.optBoolean("open") && screen.courseTimer != null;
            }
        });
        // Ninety simulated seconds pass, so the minutes field must read 01.
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        assertEquals("01", text(screen, R.id.timer_minutes));
        assertTrue(screen.findViewById(R.id.time_total) != null);

        screen.findViewById(R.id.btn_check_out).performClick();
        // Sign-out first asks for confirmation, then for another face check.
        dialogShowing(R.id.btn_confirm).findViewById(R.id.btn_confirm).performClick();
        dialogShowing(R.id.input_check).findViewById(R.id.btn_confirm).performClick();
        takePhoto(screen, true);
        final Dialog[] summary = new Dialog[1];
        await("the checkout summary", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                summary[0] = ShadowDialog.getLatestDialog();
                return summary[0] != null && summary[0].isShowing() && summary[0].findViewById(R.id.btn_back_to_list) != null;
            }
        });
        // Ninety seconds studied are reported as one whole minute of valid time.
        assertEquals("有效时长:0小时1分", ((TextView) summary[0].findViewById(R.id.learned_get_peroid)).getText().toString());
        summary[0].findViewById(R.id.btn_back_to_list).performClick();
        assertTrue(screen.isFinishing());
        // Returning to the list finishes the screen with result code 1 and reports 60 credited
        // seconds, once as an int and once as a string.
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals(60, shadowOf(screen).getResultIntent().getIntExtra("addPeriod", 0));
        assertEquals("60", shadowOf(screen).getResultIntent().getStringExtra("gainPeriod"));
        JSONObject held = session("R1001");
        // The server session must be closed with at least a minute recorded.
        assertFalse(held.getBoolean("open"));
        assertTrue(held.getLong("seconds") >= 60);
    }

    @Test
    public void handoutPagesSignInWithThePictureCode() throws Exception {
        login("110101199202022345", "123456");
        final HandoutCourseActivity screen = open(HandoutCourseActivity.class, "CW2", "101");
        // Handouts sign in with the picture code rather than a photo.
        tapPictureCode(dialogShowing(R.id.taglayout), true);
        await("the sign-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JSONObject s = session("R1002");
                return s != null && s.optBoolean("open") && screen.courseTimer != null;
            }
        });
        // The pager's first fragment holds the first page, whose image loads asynchronously.
        final ImageFragment page = (ImageFragment) screen.getSupportFragmentManager().getFragments().get(0);
        await("the first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.photoView.getDrawable() != null;
            }
        });
        // Seventy simulated seconds give a full credited minute before sign-out, which asks for a
        // new picture code.
        ShadowLooper.idleMainLooper(70, TimeUnit.SECONDS);
        screen.findViewById(R.id.btn_check_out).performClick();
        tapPictureCode(dialogShowing(R.id.taglayout), true);
        await("the checkout summary", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d.isShowing() && d.findViewById(R.id.btn_back_to_list) != null;
            }
        });
        assertFalse(session("R1002").getBoolean("open"));
        assertTrue(session("R1002").getLong("seconds") >= 60);
    }

    @Test
    public void wrongPictureCodeIsRefusedAndAskedAgain() throws Exception {
        login("110101199202022345", "123456");
        // Sessions are counted before opening, so the test can show that a wrong code starts none.
        int sessions = server().store.list("sessions").length();
        open(HandoutCourseActivity.class, "CW2", "101");
        final Dialog first = dialogShowing(R.id.taglayout);
        // Taps the mirrored points, which the server refuses.
        tapPictureCode(first, false);
        await("a new picture code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // A different dialog, newly shown with a picture layout, means the screen asked
                // again.
                return d != first && d.isShowing() && d.findViewById(R.id.taglayout) != null;
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast().contains("验证码点击错误"));
        assertEquals(sessions, server().store.list("sessions").length());
    }

    @Test
    public void webPageSignsInByLivenessAndPassesARandomCheck() throws Exception {
        login("110101199303033456", "123456");
        final WebPageCourseActivity screen = open(WebPageCourseActivity.class, "CW3", "101");
        // The web course loads its courseware page URL into the WebView.
        assertEquals("http://www.courseware.example/page/safety.html",
                shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
        // Live-capture sign-in starts from a countdown dialog; confirming it opens the liveness
        // capture screen.
        dialogShowing(R.id.tv_countertime).findViewById(R.id.btn_confirm).performClick();
        captureLive(screen, true);
        await("the sign-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JSONObject s = session("R1003");
                return s != null && s.optBoolean("open") && screen.courseTimer != null;
            }
        });
        // After 310 simulated seconds the random check of the first five-minute interval must be
        // showing.
        ShadowLooper.idleMainLooper(310, TimeUnit.SECONDS);
        Dialog check = dialogShowing(R.id.tv_countertime);
        assertEquals("随机验证", ((TextView) check.findViewById(R.id.dialog_title)).getText().toString());
        check.findViewById(R.id.btn_confirm).performClick();
        captureLive(screen, true);
        await("the credited check", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passing the check credits at least 300 seconds while the session stays open.
                return session("R1003").optLong("seconds") >= 300;
            }
        });
        assertTrue(session("R1003").getBoolean("open"));

        screen.findViewById(R.id.btn_check_out).performClick();
        // Sign-out asks for confirmation, then for another live capture. The summary dialog
        // appears once the session has been closed.
        dialogShowing(R.id.btn_confirm).findViewById(R.id.btn_confirm).performClick();
        dialogShowing(R.id.tv_countertime).findViewById(R.id.btn_confirm).performClick();
        captureLive(screen, true);
        dialogShowing(R.id.btn_back_to_list);
        assertFalse(session("R1003").getBoolean("open"));
    }

    @Test
    public void randomCheckAlarmSkipsStoppedTimeAndFiresOncePerInterval() throws Exception {
        login("110101199303033456", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPageCourseActivity.class);
        intent.putExtra("course", CourseTestSupport.course("CW3"));
        intent.putExtra("learnstageId", "101");
        // The controller is kept so the test can pause, stop, restart and resume this screen.
        ActivityController<WebPageCourseActivity> controller = Robolectric.buildActivity(WebPageCourseActivity.class, intent).setup();
        final WebPageCourseActivity screen = controller.get();
        dialogShowing(R.id.tv_countertime).findViewById(R.id.btn_confirm).performClick();
        captureLive(screen, true);
        await("the sign-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.courseTimer != null && screen.alarmActive;
            }
        });
        ShadowAlarmManager alarms = shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE));
        // The first random-check alarm is set 300000 ms (five minutes) after sign-in, to within a
        // second.
        assertEquals(SystemClock.elapsedRealtime() + 300000, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 1000);

        // The screen keeps wall-clock time: 1.5 s of the interval pass, then 1.5 s stopped.
        long studied = new Date().getTime();
        // These are real sleeps, because the screen counts wall-clock time and idling the looper
        // does not advance it.
        Thread.sleep(1500);
        controller.pause().stop();
        studied = new Date().getTime() - studied;
        // Stopping the screen removes its alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        Thread.sleep(1500);
        controller.restart().resume();
        // After resuming, the alarm is set for what is left of the interval. For example, with
        // 1500 ms studied the trigger is now plus 298500 ms, to within 500 ms. The stopped time is
        // not counted.
        assertEquals(SystemClock.elapsedRealtime() + 300000 - studied, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 500);

        // Firing the alarm by hand must show the random check at once.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Dialog check = dialogShowing(R.id.tv_countertime);
        assertEquals("随机验证", ((TextView) check.findViewById(R.id.dialog_title)).getText().toString());
        check.findViewById(R.id.btn_confirm).performClick();
        captureLive(screen, true);
        // Waits until alarmActive is true again after the check has passed.
        await("the passed check", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.alarmActive;
            }
        });
        // The clock starts the next check; the alarm of the same interval then starts none.
        ShadowLooper.idleMainLooper(310, TimeUnit.SECONDS);
        dialogShowing(R.id.tv_countertime);
        // Counts the dialogs shown so far, so the test can prove that firing the alarm adds none.
        int shown = ShadowDialog.getShownDialogs().size();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void handoutPagesAndTheMinimumTimeQuestionComeBackAfterARotation() throws Exception {
        login("110101199202022345", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandoutCourseActivity.class)
                .putExtra("course", CourseTestSupport.course("CW2")).putExtra("learnstageId", "101");
        ActivityController<HandoutCourseActivity> handout = Robolectric.buildActivity(HandoutCourseActivity.class, intent).setup();
        // recreate() rebuilds the activity as a rotation would; the first page must still load in
        // the new instance's fragment.
        handout.recreate();
        final ImageFragment page = (ImageFragment) handout.get().getSupportFragmentManager().getFragments().get(0);
        await("the first page", () -> page.photoView.getDrawable() != null);

        // Switches to the student whose course signs in by live capture.
        login("110101199303033456", "123456");
        intent = new Intent(RuntimeEnvironment.getApplication(), WebPageCourseActivity.class)
                .putExtra("course", CourseTestSupport.course("CW3")).putExtra("learnstageId", "101");
        ActivityController<WebPageCourseActivity> web = Robolectric.buildActivity(WebPageCourseActivity.class, intent).setup();
        final WebPageCourseActivity screen = web.get();
        dialogShowing(R.id.tv_countertime).findViewById(R.id.btn_confirm).performClick();
        captureLive(screen, true);
        await("the sign-in", () -> screen.courseTimer != null);
        // Checking out before the minimum time opens a question fragment tagged "least time".
        // After recreate it is looked up in the new instance's fragment manager.
        screen.findViewById(R.id.btn_check_out).performClick();
        web.recreate();
        DialogFragment question = (DialogFragment) web.get().getSupportFragmentManager().findFragmentByTag("least time");
        question.getView().findViewById(R.id.btn_confirm).performClick();
        // Confirming the restored question must still lead to the sign-out check, whose title is
        // read from the dialog's content view.
        assertEquals("学习签退", text(dialogShowing(R.id.tv_countertime).findViewById(android.R.id.content), R.id.dialog_title));
    }

    @Test
    public void failedChecksUseUpAttemptsThenSuspendAndClose() throws Exception {
        login("110101199001011234", "123456");
        final VideoCourseActivity screen = open(VideoCourseActivity.class, "CW1", "101");
        dialogShowing(R.id.input_check).findViewById(R.id.btn_confirm).performClick();
        takePhoto(screen, true);
        await("the sign-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return session("R1001") != null && screen.courseTimer != null;
            }
        });
        // 310 simulated seconds bring up the first random check.
        ShadowLooper.idleMainLooper(310, TimeUnit.SECONDS);
        // Two failed photo checks in a row. Each waits for a toast or the screen closing, and the
        // toast is reset so the next wait only sees a fresh one.
        for (int attempt = 0; attempt < 2; attempt++) {
            Dialog check = dialogShowing(R.id.input_check);
            check.findViewById(R.id.btn_confirm).performClick();
            takePhoto(screen, false);
            await("the comparison", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowToast.getTextOfLatestToast() != null || screen.isFinishing();
                }
            });
            ShadowToast.reset();
        }
        // Once the attempts run out, the screen closes. The server session is closed and keeps the
        // five minutes studied before the checks.
        await("the screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        JSONObject held = session("R1001");
        assertFalse(held.getBoolean("open"));
        assertTrue(held.getLong("seconds") >= 300);
    }

    @Test
    public void midnightSignOutOfAnUnlimitedCourseKeepsItsClock() throws Exception {
        login("110101199001011234", "123456");
        List<Class<? extends BaseCourseActivity>> types = java.util.Arrays.asList(VideoCourseActivity.class,
                HandoutCourseActivity.class, WebPageCourseActivity.class, OnlinePracticeCourseActivity.class);
        for (Class<? extends BaseCourseActivity> type : types) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
            // The list index picks the courseware; e.g. HandoutCourseActivity at index 1 uses CW2.
            CoursewareDto course = CourseTestSupport.course("CW" + (types.indexOf(type) + 1));
            // A period of "0" is what makes the course unlimited for this test.
            course.period = "0";
            intent.putExtra("course", course);
            intent.putExtra("learnstageId", "101");
            final BaseCourseActivity study = Robolectric.buildActivity(type, intent).setup().get();
            dialogShowing(R.id.input_check).findViewById(R.id.btn_confirm).performClick();
            takePhoto(study, true);
            await("the sign-in", () -> study.courseTimer != null && !study.signInId.isEmpty());
            final String first = study.signInId;
            // What the clock's midnight message does.
            study.courseTimer.cancel();
            study.uploadRecord(4);
            // A changed signInId shows that a new sign-in followed, and isPaused must stay false
            // so the clock keeps running.
            await("the sign-in after midnight", () -> !first.equals(study.signInId));
            assertFalse(type.getSimpleName(), study.isPaused);
        }
    }

    @Test
    public void failedFaceComparisonLeavesNoProgressOverTheRetry() throws Exception {
        login("110101199303033456", "123456");
        HandoutCourseActivity screen = open(HandoutCourseActivity.class, "CW2", "101");
        dialogShowing(R.id.tv_countertime).findViewById(R.id.btn_confirm).performClick();
        // A different face fails the first comparison, and the toast reports one attempt left.
        captureLive(screen, false);
        await("the retry", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("剩余1次"));
        dialogShowing(R.id.tv_countertime);
        // No progress dialog may still be showing once the retry dialog is up.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof android.app.ProgressDialog && shown.isShowing());
        }
    }

    @Test
    public void eachFailedServerFaceCheckSpendsOneAttempt() throws Exception {
        // The rule is changed in place for each style. It is set back to style 5 in finally, so
        // later tests see it unchanged.
        JSONObject rule = Screens.store().rule("RULE3").getJSONObject("ruleDto");
        try {
            for (String style : new String[]{"6", "4"}) {
                rule.put("autoVerifyStyle", style);
                login("110101199303033456", "123456");
                // Three attempts are set after login. The two failures then leave 2 and then 1,
                // which the toast's last words must show.
                AppConfig.rule.verifyTimes = "3";
                final OnlinePracticeCourseActivity screen = open(OnlinePracticeCourseActivity.class, "CW4", "101");
                faceCheck(screen, style, true);
                await("the sign-in", () -> screen.courseTimer != null && !screen.signInId.isEmpty());
                ShadowLooper.idleMainLooper(310, TimeUnit.SECONDS);
                for (int left = 2; left > 0; left--) {
                    ShadowToast.reset();
                    faceCheck(screen, style, false);
                    await("the failed check", () -> ShadowToast.getTextOfLatestToast() != null || screen.isFinishing());
                    assertTrue(style + ": " + ShadowToast.getTextOfLatestToast(),
                            String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("剩余" + left + "次"));
                }
            }
        } finally {
            rule.put("autoVerifyStyle", "5");
        }
    }

    /** Style 6 checks a live capture, style 4 a camera photo taken from the face-check dialog. */
    private static void faceCheck(Activity screen, String style, boolean sameFace) throws Exception {
        // Style 6 confirms the countdown dialog and plays a live capture; any other style confirms
        // the photo dialog and plays the camera.
        if ("6".equals(style)) {
            dialogShowing(R.id.tv_countertime).findViewById(R.id.btn_confirm).performClick();
            captureLive(screen, sameFace);
        } else {
            dialogShowing(R.id.input_check).findViewById(R.id.btn_confirm).performClick();
            takePhoto(screen, sameFace);
        }
    }

    @Test
    public void leftVideoScreenLetsTheScreenSleepAndStopsRefreshing() throws Exception {
        login("110101199001011234", "123456");
        // With no token the screen runs as a guest, so playback starts without any sign-in dialog.
        AppConfig.token = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCourseActivity.class);
        intent.putExtra("course", CourseTestSupport.course("CW1"));
        ActivityController<VideoCourseActivity> controller = Robolectric.buildActivity(VideoCourseActivity.class, intent).setup();
        controller.get().findViewById(R.id.btn_play).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The latest wake lock is the one taken when playback started.
        android.os.PowerManager.WakeLock lock = org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Pausing must release the lock, and resuming must take it again.
        controller.pause();
        assertFalse(lock.isHeld());
        controller.resume();
        assertTrue(lock.isHeld());
        controller.pause().stop().destroy();
        // After destroy, no message with what 1 may remain queued on the playback handler.
        assertFalse(controller.get().playbackUiHandler.hasMessages(1));
    }

    @Test
    public void guestStudiesWithoutClockOrSignIn() throws Exception {
        login("110101199001011234", "123456");
        AppConfig.token = null;
        int sessions = server().store.list("sessions").length();
        VideoCourseActivity screen = open(VideoCourseActivity.class, "CW1", "101");
        ShadowLooper.idleMainLooper();
        // As a guest, the clock container is hidden, play works, and no session is added on the
        // server.
        assertEquals(View.GONE, screen.findViewById(R.id.timer_container).getVisibility());
        screen.findViewById(R.id.btn_play).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("暂停", text(screen, R.id.tx_play_state));
        assertEquals(sessions, server().store.list("sessions").length());
    }

    private static standin.StandInServer server() {
        // The test server is shared through CourseTestSupport.
        return CourseTestSupport.server;
    }

    /**
     * Taps the numbered points of the picture code in order (or somewhere else), then confirms.
     */
    private static void tapPictureCode(Dialog dialog, boolean right) throws Exception {
        final PictureTagLayout layout = (PictureTagLayout) dialog.findViewById(R.id.taglayout);
        // Taps are scaled by the layout's size, so the test waits until it has been laid out.
        await("the picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return layout.getWidth() > 0;
            }
        });
        // The server gives the expected points for the token of the current login.
        List<int[]> points = server().course.pictureCodePoints(AppConfig.token);
        for (int[] p : points) {
            // Points are on a 310 by 130 grid, scaled to the layout. A wrong answer mirrors each
            // point, e.g. x 50 becomes 260.
            float x = (right ? p[0] : 310 - p[0]) * layout.getWidth() / 310f;
            float y = (right ? p[1] : 130 - p[1]) * layout.getHeight() / 130f;
            // Each tap is a down and then an up 20 px to the right, with 50 ms idled before the
            // next tap.
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 20, y, 0));
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    /**
     * Plays the camera for the liveness SDK's capture screen.
     */
    private static void captureLive(Activity course, boolean sameFace) throws Exception {
        // The course screen must have started the liveness capture activity, which is built from
        // that intent and then shot with the same face or another one.
        Intent liveIntent = shadowOf(course).getNextStartedActivity();
        assertEquals(LiveStartActivity.class.getName(), liveIntent.getComponent().getClassName());
        CourseTestSupport.shoot(Robolectric.buildActivity(LiveStartActivity.class, liveIntent).setup().get(), sameFace);
    }

    @Test
    public void classroomPracticeStudiesTheStageQuestions() throws Exception {
        login("110101199001011234", "123456");
        QuestioneDto saved = new QuestioneDto();
        saved.id = "Q001";
        // Q001 is saved as a favourite of stage 101 before opening, so the first question must
        // show the unfavourite label.
        FavoriteDbHelper.getInstance(RuntimeEnvironment.getApplication()).insertWithType("101", saved);
        final OnlinePracticeCourseActivity screen = open(OnlinePracticeCourseActivity.class, "CW4", "101");
        dialogShowing(R.id.input_check).findViewById(R.id.btn_confirm).performClick();
        takePhoto(screen, true);
        await("the sign-in and the stage's questions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JSONObject s = session("R1001");
                return s != null && s.optBoolean("open") && screen.courseTimer != null
                        && screen.questionPager.getAdapter() != null;
            }
        });
        int questions = screen.questionPager.getAdapter().getCount();
        // The expected count is the number of stage 101 entries in the server's questions:
        // splitting on that field gives one more piece than there are matches.
        assertEquals(server().store.list("questions").toString().split("\"stageId\":\"101\"").length - 1, questions);
        assertEquals("1/" + questions, text(screen, R.id.tx_question_num));
        assertEquals("取消收藏", text(screen, R.id.tx_btn_question_fav));
        Fragment first = (Fragment) screen.questionPager.getAdapter().instantiateItem(screen.questionPager, 0);
        QuestioneDto question = (QuestioneDto) first.getArguments().getSerializable("question");
        // Picks an option that is not the answer: B if the answer is A, otherwise A.
        String wrong = "A".equals(question.answers) ? "B" : "A";
        first.getView().findViewWithTag(wrong).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.analyse_container).getVisibility());
        // A wrong answer shows the analysis and marks the question as wrong in the local database.
        assertTrue(WrongQuestionDbHelper.getInstance(screen).isWrong(question.id));
        screen.questionPager.setCurrentItem(1);
        // The second question is not a favourite; clicking the button makes it one.
        assertEquals("收藏此题", text(screen, R.id.tx_btn_question_fav));
        screen.findViewById(R.id.btn_question_fav).performClick();
        assertEquals("取消收藏", text(screen, R.id.tx_btn_question_fav));
    }

    @Test
    public void faceCheckStaysOpenForItsWholeValidTime() throws Exception {
        login("110101199001011234", "123456");
        VideoCourseActivity screen = open(VideoCourseActivity.class, "CW1", "101");
        dialogShowing(R.id.input_check);
        // After 90 simulated seconds the unanswered face check still holds the screen open. Forty
        // more seconds close it.
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        assertFalse(screen.isFinishing());
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void videoResumesAtTheSavedPosition() throws Exception {
        login("110101199001011234", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCourseActivity.class);
        CoursewareDto course = CourseTestSupport.course("CW1");
        // The saved position is 90 s into video V1, and V2 is listed as the next video.
        course.currentVideo = "V1";
        course.videoTime = "90";
        com.zenvozo.wylx.bean.VideoDto next = new com.zenvozo.wylx.bean.VideoDto();
        next.id = "V2";
        next.url = "http://www.courseware.example/video/signal-2.mp4";
        course.videos = new java.util.ArrayList<>(java.util.Collections.singletonList(next));
        intent.putExtra("course", course);
        intent.putExtra("learnstageId", "101");
        // Without a token no sign-in intervenes, so playback starts straight away.
        AppConfig.token = null;
        ActivityController<VideoCourseActivity> controller = Robolectric.buildActivity(VideoCourseActivity.class, intent);
        // The platform starts the activity in its manifest orientation; Robolectric does not.
        controller.get().setRequestedOrientation(RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(intent.getComponent(), 0).screenOrientation);
        final VideoCourseActivity screen = controller.setup().get();
        screen.findViewById(R.id.btn_play).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Playback resumes at the saved 90 seconds, shown as 01:30.
        assertEquals("01:30", text(screen, R.id.time_current));
        assertTrue(((SeekBar) screen.findViewById(R.id.detail_video_progress)).getProgress() > 0);

        // The small progress bar must be visible over its dark grey background.
        assertTrue(showsOn(screen, R.id.detail_video_progress, 0xFF333333));

        screen.findViewById(R.id.btn_fullscreen).performClick();
        // The test calls onConfigurationChanged itself after the fullscreen click, so the
        // full-screen control bar gets set up.
        screen.onConfigurationChanged(screen.getResources().getConfiguration());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View bar = screen.findViewById(R.id.video_control_full_screen);
        assertNotEquals("00:00", text(bar, R.id.time_total));
        assertTrue(showsOn(screen, R.id.detail_video_progress_big, Color.BLACK));

        // The saved position was the first video's: the next one plays from its start.
        ShadowLooper.idleMainLooper(600 - 92 + 2, TimeUnit.SECONDS);
        assertTrue(text(bar, R.id.time_current), text(bar, R.id.time_current).startsWith("00:0"));
    }

    /** Whether any pixel of the view, drawn in its window, is lighter than the dark bar under it. */
    private static boolean showsOn(Activity screen, int id, int background) {
        // Draws the whole window into a bitmap, then reads the pixels inside the view's rectangle
        // in window coordinates. It returns true as soon as one of them is lighter than the given
        // colour.
        View root = screen.getWindow().getDecorView();
        Bitmap shown = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shown));
        View view = screen.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int[] pixels = new int[view.getWidth() * view.getHeight()];
        shown.getPixels(pixels, 0, view.getWidth(), at[0], at[1], view.getWidth(), view.getHeight());
        return java.util.Arrays.stream(pixels).anyMatch(pixel -> Color.luminance(pixel) > Color.luminance(background));
    }
}
