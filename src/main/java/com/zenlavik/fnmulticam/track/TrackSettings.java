/*
 * Keeps one lazily made, shared instance over the "track_settings" preferences and reads booleans
 * stored under each Key's enum name, e.g. "POSITION_SHIFT".
 */
package com.zenlavik.fnmulticam.track;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's choices for GPS tracks.
 */
public class TrackSettings {
    public enum Key {
        POSITION_SHIFT
    }

    private static TrackSettings instance;
    private final SharedPreferences prefs;

    private TrackSettings(Context context) {
        prefs = context.getSharedPreferences("track_settings", Context.MODE_PRIVATE);
    }

    public static synchronized TrackSettings getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, so a passed Activity is not kept alive by the static
            // instance; later calls ignore their context.
            instance = new TrackSettings(context.getApplicationContext());
        }
        return instance;
    }

    public boolean get(Key key, boolean defValue) {
        return prefs.getBoolean(key.name(), defValue);
    }
}
