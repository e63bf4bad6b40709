/*
 * Holds the camera address, either given directly or read from the app's private shared
 * preferences, where a missing entry gives a null address.
 */
package ait.control;

import android.content.Context;

/**
 * Where the camera is reached: its address (a host, or host:port), a setting of the app kept in
 * the preferences PREFERENCES under KEY_ADDRESS (null while no camera has been set).
 */
public class ConnectionInfo {
    public static final String PREFERENCES = "camera_connection";
    public static final String KEY_ADDRESS = "camera_address";

    public final String address;

    public ConnectionInfo(String address) {
        this.address = address;
    }

    public static ConnectionInfo fromSettings(Context context) {
        // MODE_PRIVATE keeps the preferences file to this app, and getString returns the null
        // default while KEY_ADDRESS was never written.
        return new ConnectionInfo(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_ADDRESS, null));
    }
}
