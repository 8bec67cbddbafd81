/*
 * Stand-in for the face-liveness SDK's logger (cn.cloudwalk.libproject): only the members the app
 * calls, written to the framework log.
 */
package cn.cloudwalk.libproject.util;

import android.util.Log;

public class LogUtils {

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }
}
