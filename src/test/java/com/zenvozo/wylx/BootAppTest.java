package com.zenvozo.wylx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppConfig;
import unnamed.CrashHandler;

@RunWith(RobolectricTestRunner.class)
public class BootAppTest {

    @Test
    public void startsWithFoldersImageLoaderNetworkTypeAndCrashHandler() {
        Context context = BootApp.getAppContext();
        assertTrue(BootApp.getInstance() != null);
        assertTrue(new File(AppConfig.getRootDir()).isDirectory());
        assertTrue(StorageUtils.getOwnCacheDirectory(context, "wylx/img-cache").isDirectory());
        assertTrue(ImageLoader.getInstance().isInited());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals(cm.getActiveNetworkInfo().getType(), BootApp.networkType);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    @Test
    public void offlineNetworkTypeIsSeven() {
        ConnectivityManager cm = (ConnectivityManager) BootApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        BootApp.getInstance().initNetworkType();
        assertEquals(7, BootApp.networkType);
    }
}
