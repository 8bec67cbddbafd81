package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * False when there is no active network.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isAvailable();
    }

    /**
     * The ConnectivityManager type of the active network (TYPE_MOBILE, TYPE_WIFI, ...).
     */
    public static int getNetworkType(Context context) {
        return activeNetwork(context).getType();
    }

    private static NetworkInfo activeNetwork(Context context) {
        // getActiveNetworkInfo returns null when the device has no active network.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
