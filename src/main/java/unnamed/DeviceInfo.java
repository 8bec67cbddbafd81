/*
 * Static device values; NetworkTask reads imei when building request parameters.
 */
package unnamed;

/**
 * 设备信息
 */
public class DeviceInfo {

    public static String imei;
    public static int screenHeight;
    public static int screenWidth;
    public static float density;
}
