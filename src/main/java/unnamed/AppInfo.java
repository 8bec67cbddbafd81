package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvozo.wylx.BootApp;

import java.util.UUID;

/**
 * The app's version and a device id kept across starts for devices that do not give one.
 */
public class AppInfo {

    public static String getVersion() {
        return DeviceUtil.getAppVersionName(BootApp.getAppContext());
    }

    public static boolean hasCachedDeviceId() {
        // True once an id is in memory or stored. This does not create one.
        return DeviceInfo.imei != null || prefs().contains("device_id");
    }

    /**
     * Made once and stored, so requests keep sending the same imei.
     */
    public static String getCachedDeviceId() {
        if (DeviceInfo.imei == null) {
            SharedPreferences sp = prefs();
            // The random UUID is used only when nothing is stored yet.
            DeviceInfo.imei = sp.getString("device_id", UUID.randomUUID().toString());
            // commit() writes synchronously, so the id is on disk before it is first sent.
            sp.edit().putString("device_id", DeviceInfo.imei).commit();
        }
        return DeviceInfo.imei;
    }

    private static SharedPreferences prefs() {
        return BootApp.getAppContext().getSharedPreferences("login_info", Context.MODE_PRIVATE);
    }
}
