/*
 * Robolectric tests of startup and app updates: the agreement dialog on first run, the guide, and
 * auto-login with saved credentials. They also cover the update offer built from the server's
 * appReleases, the forced-update download through DoUpdateService and DownloadTask, and refused
 * storage permission. Before each test a StandInServer is started and used, the release count is
 * recorded and the session is cleared. Afterwards any releases the test appended are removed.
 * laterRun stores preferences as an earlier run would leave them, so StartActivity goes straight
 * to auto-login.
 */
package com.zenvozo.wylx.activity;

import static com.zenvozo.wylx.activity.CourseTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.zenvozo.wylx.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import unnamed.AppConfig;
import unnamed.LoginPreferences;
import unnamed.DownloadListener;
import unnamed.DownloadTask;
import unnamed.DownloadTaskManager;
import unnamed.LiveConfig;
import unnamed.PermissionRequest;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    /**
     * Number of releases in the store before the test, used to trim what updateOffered appends.
     */
    private int releases;
    /**
     * Set by updateOffered so tests can inspect the StartActivity that showed the offer.
     */
    private StartActivity start;

    @Before
    public void pointAtStandIn() throws Exception {
        server = StandInServer.start();
        LiveConfig.serverUrl = server.url();
        releases = server.store.list("appReleases").length();
        AppConfig.token = null;
        AppConfig.studentInfo = null;
    }

    @After
    public void dropAddedReleases() {
        JSONArray list = server.store.list("appReleases");
        // Removing from the end until the recorded count is reached drops only releases added
        // during the test.
        while (list.length() > releases) {
            list.remove(list.length() - 1);
        }
    }

    private Intent nextScreen(final StartActivity start) throws Exception {
        // Waits until StartActivity finishes, then returns the intent it started, or null if it
        // started none.
        await("the next screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return start.isFinishing();
            }
        });
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void firstRunAgreesThenGuideThenMainScreen() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Agreeing stores the read flag and leads to the guide, whose enter button opens the main
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        Intent guide = nextScreen(start);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(LoginPreferences.isReadFlag(app));
        GuideActivity guideScreen = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        guideScreen.findViewById(R.id.btn_enter).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guideScreen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeingClosesTheApp() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Disagreeing finishes the start screen without opening another and leaves the read flag
        // unset.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_not_agree).performClick();
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(LoginPreferences.isReadFlag(app));
    }

    /**
     * Marks the agreement as read, not the first login, and auto-login on, with the last ID number
     * and the given password.
     */
    private void laterRun(String password) {
        LoginPreferences.setReadFlag(app, true);
        LoginPreferences.setFirstLogin(app, false);
        LoginPreferences.setAutoLogin(app, true);
        LoginPreferences.setLastUserName(app, "110101199001011234");
        LoginPreferences.setLastUserPwd(app, password);
    }

    @Test
    public void autoLoginOpensTheMainScreenLoggedIn() throws Exception {
        laterRun("123456");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextScreen(start).getComponent().getClassName());
        assertEquals("张三", AppConfig.studentInfo.name);
        assertEquals(AppConfig.studentInfo.token, AppConfig.token);
    }

    @Test
    public void failedAutoLoginShowsItsMessageAndOpensTheMainScreenLoggedOut() throws Exception {
        // A wrong password still leads to the main screen, with a toast showing the server's code
        // and message, and with no token stored.
        laterRun("wrong");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextScreen(start).getComponent().getClassName());
        assertEquals("自动登录失败:420002/密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(AppConfig.token);
    }

    private AlertDialog updateOffered(String version, boolean forced) throws Exception {
        // Appends a release newer than the running 1.0, so StartActivity offers it; the test waits
        // for the AlertDialog to appear.
        server.store.list("appReleases").put(new JSONObject().put("version", version).put("forced", forced)
                .put("content", "修复问题").put("url", "http://www.learning-portal.example/app/wylx-" + version + ".apk"));
        laterRun("");
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        await("the update offer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message combines the current version, the new version and the release content.
        assertEquals("当前版本1.0,有新版本" + version + "可更新,修复问题,是否升级?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void optionalUpdateCanWait() throws Exception {
        AlertDialog dialog = updateOffered("1.1", false);
        // For an optional update the positive button is "later", which continues to the main
        // screen; the negative button upgrades.
        assertEquals("以后再说", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("立即升级", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(start).getComponent().getClassName());
    }

    @Test
    public void forcedUpdateDownloadsThePackageAndOpensItForInstall() throws Exception {
        // Storage permissions are granted first so the upgrade click goes on to start
        // DoUpdateService; the refused case is tested separately.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AlertDialog dialog = updateOffered("1.2", true);
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs work posted by the click so the started service is recorded.
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("http://www.learning-portal.example/app/wylx-1.2.apk", service.getStringExtra("url"));

        // As on a device, Downloads is under the external storage, which has room for the package.
        DownloadTaskManager.setDownloadDir(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS) + "/");
        // Registering 1000 total, free and available blocks gives the external storage room, so
        // the download is not refused for lack of space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        Robolectric.buildService(DoUpdateService.class, service).create().startCommand(0, 1);
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1 is shown while the download runs; its removal is taken as the download's
        // end.
        assertNotNull(shadowOf(notifications).getNotification(1));
        final File apk = new File(DownloadTaskManager.downloadDir, "wylx.apk");
        await("the download", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(notifications).getNotification(1) == null;
            }
        });
        // The saved package is 2 * 1024 * 1024 = 2097152 bytes, and an ACTION_VIEW intent with the
        // package-archive MIME type is started to install it.
        assertEquals(2 * 1024 * 1024, apk.length());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /**
     * What a download tells its listener: errors, its end, and on completion whether the file is saved.
     */
    private static class Heard implements DownloadListener {
        /**
         * CopyOnWriteArrayList lets the test thread read the entries while callbacks append them.
         */
        final List<String> heard = new CopyOnWriteArrayList<String>();
        final File saved;

        Heard(File saved) {
            this.saved = saved;
        }

        public void onTaskChanged(DownloadTask task) {
        }

        public void onProgress(int downloadedBytes, int totalBytes, String taskId, int state) {
            // Only progress reports with state 2 are recorded, as "done".
            if (state == 2) {
                heard.add("done");
            }
        }

        public void onError(String taskId, int errorCode, String errorMessage) {
            heard.add("error " + errorCode);
        }

        public void onComplete(String taskId, String speed) {
            // Records whether the saved file exists at the moment of completion.
            heard.add("complete " + saved.exists());
        }

        void await(String what) throws Exception {
            CourseTestSupport.await(what, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The wait ends only when the last entry is not a completion, so after
                    // "complete" it keeps waiting for the following "done" or an error.
                    return !heard.isEmpty() && !heard.get(heard.size() - 1).startsWith("complete");
                }
            });
        }
    }

    @Test
    public void failedDownloadReportsItsErrorAndCanStartAgain() throws Exception {
        // Nothing listens on port 1, and the stand-in has no .zip packages.
        for (String url : new String[]{"http://www.learning-portal.example:1/app/wylx.apk", "http://www.learning-portal.example/app/wylx.zip"}) {
            // Both URLs must end with error code 1 as the only event, and the task must no longer
            // be running.
            DownloadTask task = new DownloadTask(app, "failed", url, ".apk", null, "", 0, null);
            Heard listener = new Heard(null);
            task.setListener(listener);
            task.start();
            listener.await("the error from " + url);
            assertEquals("[error 1]", listener.heard.toString());
            assertFalse(task.isRunning());
        }
    }

    @Test
    public void resumedDownloadSentWholeCompletesOnceWithTheSentFile() throws Exception {
        DownloadTaskManager.setDownloadDir(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS) + "/");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // The stand-in sends pictures whole whatever the Range; 100 bytes are left from an earlier try.
        String url = "http://www.images.example/resumed.png";
        File saved = new File(DownloadTaskManager.downloadDir, "resumed.png");
        saved.getParentFile().mkdirs();
        saved.delete();
        // A 100-byte .tmp file stands for a partial earlier download next to the target; the saved
        // file is deleted first so its existence at completion is new.
        Files.write(new File(DownloadTaskManager.downloadDir, "resumed.tmp").toPath(), new byte[100]);
        DownloadTask task = new DownloadTask(app, "resumed", url, ".png", null, "", 0, null);
        Heard listener = new Heard(saved);
        task.setListener(listener);
        task.start();
        listener.await("the download");
        // Exactly one completion, with the file already saved, followed by done.
        assertEquals("[complete true, done]", listener.heard.toString());
        try (InputStream sent = new URL(url).openStream()) {
            // The saved file must equal a fresh full fetch, so the leftover 100 bytes are not kept
            // in front of the whole body the server resends.
            assertArrayEquals(sent.readAllBytes(), Files.readAllBytes(saved.toPath()));
        }
    }

    @Test
    public void updateServiceWithoutAPackageIsNotRestartedWithoutItsIntent() {
        Intent noUrl = new Intent(app, DoUpdateService.class);
        DoUpdateService service = Robolectric.buildService(DoUpdateService.class, noUrl).create().get();
        // Without a package URL the service returns START_NOT_STICKY, so the system does not
        // restart it.
        assertEquals(android.app.Service.START_NOT_STICKY, service.onStartCommand(noUrl, 0, 1));
    }

    @Test
    public void refusedStoragePermissionExplainsAndStopsTheForcedUpdate() throws Exception {
        AlertDialog dialog = updateOffered("1.2", true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The permission result is delivered directly to the ResultFragment found by its TAG:
        // write storage denied, read granted.
        PermissionRequest.ResultFragment request = (PermissionRequest.ResultFragment)
                start.getFragmentManager().findFragmentByTag(PermissionRequest.ResultFragment.TAG);
        request.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // The refusal shows a dialog with a cancel button, no update service is started, and
        // cancelling finishes the start screen.
        Dialog explained = CourseTestSupport.dialogShowing(R.id.btn_cancel);
        assertNull(shadowOf(app).getNextStartedService());
        explained.findViewById(R.id.btn_cancel).performClick();
        assertTrue(start.isFinishing());
    }
}
