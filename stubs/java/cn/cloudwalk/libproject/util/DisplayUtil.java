/*
 * Stand-in for the face-liveness SDK's display utility (cn.cloudwalk.libproject): only the
 * members the app calls.
 */
package cn.cloudwalk.libproject.util;

import android.content.Context;

public class DisplayUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
