/*
 * Writes app messages to the Android log at debug or error level, under the caller's tag.
 */
package app.net;

import android.util.Log;

/**
 * The app's logger.
 */
public class AppLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
