/*
 * Gives the current time as epoch milliseconds, or as text in a SimpleDateFormat pattern using the
 * default locale and time zone.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    public static long currentTimeMillis() {
        return new Date().getTime();
    }

    public static String formatCurrentTime(String format) {
        Date currentTime = new Date();
        // An invalid pattern throws IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        String dateString = formatter.format(currentTime);
        return dateString;
    }
}
