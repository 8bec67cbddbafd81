package com.zenvozo.wylx.activity;

import android.widget.TextView;

import com.zenvozo.wylx.bean.StudentInfo;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Store;
import unnamed.AppConfig;
import unnamed.LiveConfig;
import unnamed.StudentLoginTask;
import unnamed.TaskWaiter;

/**
 * Test helpers for the screens: a logged-in student as the app's login leaves it, and waiting for
 * tasks that run on the executor and post back to the main looper.
 */
final class Screens {

    static Store store() throws Exception {
        StandInServer server = StandInServer.start();
        LiveConfig.serverUrl = server.url();
        return server.store;
    }

    static StudentLoginTask login(String idNumber, String password) throws Exception {
        return login(idNumber, password, null);
    }

    static StudentLoginTask login(String idNumber, String password, String stuCode) throws Exception {
        store();
        StudentLoginTask task = new StudentLoginTask(new TaskWaiter());
        StudentLoginTask.LoginParams params = new StudentLoginTask.LoginParams();
        params.idNumber = idNumber;
        params.password = password;
        params.stuCode = stuCode;
        task.payload = params;
        TaskWaiter.run(task);
        if (task.success) {
            AppConfig.studentInfo = (StudentInfo) task.result;
            AppConfig.token = AppConfig.studentInfo.token;
        }
        return task;
    }

    /**
     * Leaves the session logged out, as the app starts, for the tests that run next.
     */
    static void logout() {
        AppConfig.token = null;
        AppConfig.studentInfo = null;
    }

    static void await(BooleanSupplier condition) throws Exception {
        CourseTestSupport.await("a condition", condition::getAsBoolean);
    }

    /**
     * Only the latest toast counts, and a missing toast never matches, so the wait ends only when
     * this text is the last one shown.
     */
    static void awaitToast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void type(android.app.Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
