/*
 * Static helpers for device facts: choosing a storage root, checking API levels, passing a file
 * path to PermissionRequest, and reading the app's version name from PackageManager.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class DeviceUtil {

    public static String getStorageRoot(Context context) {
        String path = null;
        // Falls back to internal files only when external storage is both unmounted and removable;
        // in every other case, including unmounted non-removable storage, the external directory
        // is returned.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && isStorageRemovable()) {
            path = context.getFilesDir().getPath();
        } else {
            path = Environment.getExternalStorageDirectory().getPath();
        }

        return path;
    }

    public static String getStoragePath(Context context, String dir) {
        // dir is appended with no separator, so it needs its own leading slash.
        return getStorageRoot(context) + dir;
    }

    @TargetApi(9)
    public static boolean isStorageRemovable() {
        // The removable check needs API 9, so earlier releases are reported as non-removable.
        if (isGingerbreadOrLater()) {
            return Environment.isExternalStorageRemovable();
        } else {
            return false;
        }
    }

    public static boolean isGingerbreadOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

// 打开sd卡内文件
    public static void displayFile(Context context, String filePath) {
        File file = new File(filePath);
        PermissionRequest.with(context).install().file(file).start();
    }

    public static String getAppVersionName(Context context) {
        String appVersion = "";
        try {
            PackageManager packageManager = context.getPackageManager();

            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
            appVersion = packInfo.versionName;
            // A null or empty versionName, or any failure in the lookup, gives an empty string.
            if (appVersion == null || appVersion.length() <= 0) {
                return "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersion;
    }
}
