/*
 * Writes VR-view messages to the Android log at debug level.
 */
package app.media.vr.util;

import android.util.Log;

/**
 * Logger of the VR views.
 */
public class DebugLog {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
