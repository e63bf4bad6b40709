package com.alrivel.doweing;

import android.content.Context;
import android.content.SharedPreferences;

import com.alrivel.doweing.model.BaseManager;

/**
 * The app's own settings, kept in its shared preferences.
 */
public class SettingsStore {

    private static SharedPreferences preferences() {
        return BaseManager.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }
}
