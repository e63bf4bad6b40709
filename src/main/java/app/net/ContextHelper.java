/*
 * Wraps the application context instead of the given one, so a held ContextHelper does not keep an
 * activity alive; getWifiManager fetches the Wi-Fi system service from that context.
 */
package app.net;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Reaches the system services of a context.
 */
public class ContextHelper {
    private final Context context;

    private ContextHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ContextHelper from(Context context) {
        return new ContextHelper(context);
    }

    public WifiManager getWifiManager() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }
}
