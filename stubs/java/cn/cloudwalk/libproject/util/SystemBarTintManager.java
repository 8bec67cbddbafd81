/*
 * Stand-in for the face-liveness SDK's system-bar tinting (cn.cloudwalk.libproject): colours the
 * window's status and navigation bars through the framework.
 */
package cn.cloudwalk.libproject.util;

import android.app.Activity;
import android.view.Window;

public class SystemBarTintManager {
    private final Window window;
    private boolean statusBarTint;
    private boolean navigationBarTint;

    public SystemBarTintManager(Activity activity) {
        window = activity.getWindow();
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTint = enabled;
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        navigationBarTint = enabled;
    }

    public void setTintColor(int color) {
        if (statusBarTint) {
            window.setStatusBarColor(color);
        }
        if (navigationBarTint) {
            window.setNavigationBarColor(color);
        }
    }
}
