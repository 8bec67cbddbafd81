/*
 * Checks what the application object sets up at start: the root and image-cache folders, the image
 * loader, the recorded network type and the crash handler. It also checks how the stored network
 * type follows connectivity broadcasts. Robolectric creates the application before each test, so
 * the first test only reads state left by start-up. The last test opens a separate logger demo
 * activity and counts the lines it logs.
 */
package com.zenvozo.wylx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.AppConfig;
import unnamed.CrashHandler;
import unnamed.DownloadTaskManager;

@RunWith(RobolectricTestRunner.class)
public class BootAppTest {

    @Test
    public void startsWithFoldersImageLoaderNetworkTypeAndCrashHandler() {
        Context context = BootApp.getAppContext();
        assertTrue(BootApp.getInstance() != null);
        assertTrue(new File(AppConfig.getRootDir()).isDirectory());
        // The image cache must exist at this path inside the app's own cache directory.
        assertTrue(StorageUtils.getOwnCacheDirectory(context, "wylx/img-cache").isDirectory());
        assertTrue(ImageLoader.getInstance().isInited());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Robolectric's default active network, the type recorded at start must equal that
        // network's type.
        assertEquals(cm.getActiveNetworkInfo().getType(), BootApp.networkType);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    @Test
    public void offlineNetworkTypeIsSeven() {
        ConnectivityManager cm = (ConnectivityManager) BootApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and recomputing the type exercises the no-connection case,
        // which the app records as 7.
        shadowOf(cm).setActiveNetworkInfo(null);
        BootApp.getInstance().initNetworkType();
        assertEquals(7, BootApp.networkType);
    }

    @Test
    public void connectivityChangesReachTheNetworkReceivers() {
        Context context = BootApp.getAppContext();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The download manager's receiver must be among those registered for the connectivity
        // action. The broadcast is then sent to check that the stored type follows a switch to
        // Wi-Fi.
        List<BroadcastReceiver> receivers = shadowOf(BootApp.getInstance()).getReceiversForIntent(change);
        assertTrue(receivers.contains(DownloadTaskManager.networkReceiver));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(change);
        // Broadcasts are delivered on the main looper, so it is idled before the type is read.
        ShadowLooper.idleMainLooper();
        assertEquals(ConnectivityManager.TYPE_WIFI, BootApp.networkType);
    }

    @Test
    public void loggerDemoOpensAndWritesItsLines() {
        Robolectric.buildActivity(com.seldenia.logger.MainActivity.class).setup();
        // Setting up the logger demo must write exactly five lines under its tag.
        assertEquals(5, ShadowLog.getLogsForTag("MainActivity").size());
    }
}
