package app.data;

import app.util.AppConfig;

/** The device's code (AppConfig.deviceId, the DEVICEID the licence answer stored), used in new customer codes. */
public class DeviceInfo {
    public static String getDeviceCode() {
        return AppConfig.deviceId == null ? "" : AppConfig.deviceId;
    }
}
