package ait.control;

import android.content.Context;

/**
 * Where the camera is reached: its address (a host, or host:port), a setting of the app kept in
 * the preferences PREFERENCES under KEY_ADDRESS. Without the setting it is the address the camera
 * has on its own Wi-Fi access point.
 */
public class ConnectionInfo {
    public static final String PREFERENCES = "camera_connection";
    public static final String KEY_ADDRESS = "camera_address";
    private static final String CAMERA_AP_ADDRESS = "192.72.1.1";

    public final String address;

    public ConnectionInfo(String address) {
        this.address = address;
    }

    public static ConnectionInfo fromSettings(Context context) {
        return new ConnectionInfo(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_ADDRESS, CAMERA_AP_ADDRESS));
    }
}
