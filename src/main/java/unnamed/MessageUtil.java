package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for hints, long ones for errors.
 */
public class MessageUtil {

    /**
     * Toast needs a thread with a Looper, normally the main thread.
     */
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showError(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
