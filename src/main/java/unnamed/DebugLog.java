/*
 * Gates Android logging on debugEnabled: while it is false, every method returns 0 without
 * logging, and otherwise it returns the result of the Log call.
 */
package unnamed;

import android.util.Log;

public class DebugLog {
    private static boolean debugEnabled;

    public static int verbose(String tag, String msg) {
        return debugEnabled ? Log.v(tag, msg) : 0;
    }

    public static int debug(String tag, String msg) {
        return debugEnabled ? Log.d(tag, msg) : 0;
    }

    public static int info(String tag, String msg) {
        return debugEnabled ? Log.i(tag, msg) : 0;
    }

    public static int error(String tag, String msg) {
        return debugEnabled ? Log.e(tag, msg != null ? msg : "null") : 0;
    }

    public static int logLong(String tag, String longMsg) {
        if (!debugEnabled) {
            return 0;
        }
        int result = 0;
        // Splits the message into chunks of 2001 minus the tag length; with tag "App" the limit is
        // 1998, so 5000 characters go out as 1998, 1998 and 1004, and the last call's result is
        // returned.
        int max = 2001 - tag.length();
        while (longMsg.length() > max) {
            result = Log.i(tag, longMsg.substring(0, max));
            longMsg = longMsg.substring(max);
        }
        result = Log.i(tag, longMsg);
        return result;
    }

}
