/*
 * Handles uncaught exceptions by logging the throwable and then ending the app. It uses
 * BootApp.exitApp() when an application instance exists, and otherwise kills its own process.
 */
package unnamed;

import com.zenvozo.wylx.BootApp;
import com.seldenia.logger.Logg;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    public CrashHandler() {
        uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Logg.e("UncaughtException", "", e);
        handleCrash();
    }

    private void handleCrash() {
        BootApp app = BootApp.getInstance();
        if (app != null) {
            Logg.e("UncaughtException", "UncaughtException-->onFC");
            app.exitApp();
        } else {
            Logg.e("UncaughtException", "UncaughtException-->killProcess");
            // With no application instance available, the process is still terminated here.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

}
