/*
 * Test helpers for the course screens. login signs the student in and stores the fetched rule in
 * AppConfig.rule. course builds a CoursewareDto from the server's stored courseware, and open
 * starts a screen with that course and a stage id. await polls the main looper until a condition
 * holds, dialogShowing builds on it, and takePhoto and shoot answer the camera requests a screen
 * makes. The static server field is set in login and read by course, shoot and session, so login
 * has to run before any of them.
 */
package com.zenvozo.wylx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Base64;

import com.zenvozo.wylx.bean.CoursewareDto;
import com.zenvozo.wylx.bean.RuleDto;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;
import unnamed.AppConfig;
import unnamed.RuleFetchTask;
import unnamed.TaskWaiter;

/**
 * Logs a student in as the app does (S001, then the rule with L101) and drives the course screens.
 */
class CourseTestSupport {
    /**
     * Assigned in login; until then it is null, so every helper that reads server.store depends on
     * login having run.
     */
    static StandInServer server;

    /**
     * Screens.login has to come before the rule request, because that request is filled from
     * AppConfig.studentInfo's registerId and ruleId.
     */
    static void login(String idNumber, String password) throws Exception {
        Screens.login(idNumber, password);
        server = StandInServer.start();
        RuleFetchTask rule = new RuleFetchTask(new TaskWaiter());
        RuleFetchTask.RuleRequest request = new RuleFetchTask.RuleRequest();
        request.registerId = AppConfig.studentInfo.registerId;
        request.ruleId = AppConfig.studentInfo.ruleId;
        rule.payload = request;
        // TaskWaiter.run returns the finished task, and its result is cast to RuleDto; any other
        // result type fails here with a ClassCastException.
        AppConfig.rule = (RuleDto) TaskWaiter.run(rule).result;
    }

    /**
     * The courseware as the stage's course list hands it to the screen.
     */
    static CoursewareDto course(String id) throws Exception {
        // getString and getInt throw JSONException when name, resType or period is absent, while
        // optString lets netUrl and mainVideo be missing.
        JSONObject c = server.store.find("coursewares", "id", id);
        CoursewareDto course = new CoursewareDto();
        course.id = id;
        course.name = c.getString("name");
        course.resType = c.getInt("resType");
        course.netUrl = c.optString("netUrl");
        course.period = c.getString("period");
        // The course is set up as fresh: nothing gained yet, studying allowed, and remainHours
        // equal to the whole period, read again as an int (period "2" gives remainHours 2).
        course.gainPeriod = "0";
        course.remainHours = c.getInt("period");
        course.canStudy = "1";
        course.state = "未完成";
        course.mainVideo = c.optString("mainVideo");
        JSONArray handouts = c.optJSONArray("handouts");
        // With no handouts array the field is not set here; with one, each entry's id and url
        // become a HandoutDto, in array order.
        if (handouts != null) {
            course.handouts = new java.util.ArrayList<>();
            for (int i = 0; i < handouts.length(); i++) {
                com.zenvozo.wylx.bean.HandoutDto h = new com.zenvozo.wylx.bean.HandoutDto();
                h.id = handouts.getJSONObject(i).getString("id");
                h.url = handouts.getJSONObject(i).getString("url");
                course.handouts.add(h);
            }
        }
        return course;
    }

    /**
     * The course goes under "course" and the stage under "learnstageId"; setup takes the activity
     * through create, start and resume before it is returned.
     */
    static <T extends Activity> T open(Class<T> screen, String courseId, String stageId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("course", course(courseId));
        intent.putExtra("learnstageId", stageId);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Up to 1500 rounds, each idling the main looper and then sleeping 20 ms, which is about 30
     * seconds plus the time the checks take; idling first lets posted callbacks run before the
     * condition is read.
     */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // On timeout the message names the latest dialog's class, whether it is showing, and the
        // latest toast text, so a failure shows where the flow stopped.
        Dialog d = ShadowDialog.getLatestDialog();
        throw new AssertionError("timed out waiting for " + what + "; latest dialog " + (d == null ? null : d.getClass() + " " + d.isShowing()) + ", toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * Checking for viewId inside the latest dialog tells the wanted dialog apart from a different
     * one that happens to be latest; the same dialog is then returned.
     */
    static Dialog dialogShowing(final int viewId) throws Exception {
        await("a dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(viewId) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Plays the device camera: the screen's CameraActivity gets the face photo on file (or another
     * picture) and its result goes back to the course screen.
     */
    static void takePhoto(Activity course, boolean sameFace) throws Exception {
        // The course screen must already have started an activity for result, and
        // getNextStartedActivityForResult takes that request off the queue.
        Intent cameraIntent = shadowOf(course).getNextStartedActivityForResult().intent;
        assertTrue(cameraIntent.getComponent().getClassName().endsWith("CameraActivity"));
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        // shoot answers the camera screen's own capture request first, and only the camera's
        // result code is then passed back, with null data.
        shoot(camera, sameFace);
        shadowOf(course).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), null);
    }

    /**
     * The device camera answers the capture screen's request with the student's face (or another
     * picture).
     */
    static void shoot(Activity captureScreen, boolean sameFace) {
        Intent capture = shadowOf(captureScreen).getNextStartedActivityForResult().intent;
        // The screen must have asked for ACTION_IMAGE_CAPTURE; the reply puts the bitmap under
        // "data", where that action returns its picture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap picture;
        if (sameFace) {
            // The matching picture is the stored facePhoto of the student whose idnumber equals
            // AppConfig.studentInfo.idNumber, Base64-decoded and then decoded into a bitmap.
            byte[] jpeg = Base64.decode(server.store.find("students", "idnumber", AppConfig.studentInfo.idNumber)
                    .optString("facePhoto"), Base64.DEFAULT);
            picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        } else {
            // The other picture is a flat 96 by 96 bitmap filled with one colour.
            picture = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xff202020);
        }
        shadowOf(captureScreen).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }

    /**
     * Every stored session is scanned and last is overwritten on each match, so the result is the
     * final match in list order, or null when no session has this registerId.
     */
    static JSONObject session(String registerId) {
        JSONArray sessions = server.store.list("sessions");
        JSONObject last = null;
        for (int i = 0; i < sessions.length(); i++) {
            if (registerId.equals(sessions.optJSONObject(i).optString("registerId"))) {
                last = sessions.optJSONObject(i);
            }
        }
        return last;
    }
}
