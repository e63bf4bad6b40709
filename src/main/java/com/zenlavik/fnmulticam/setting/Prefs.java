/*
 * Static getters and setters over one private SharedPreferences store named "fnmulticam". The
 * store is fetched on each call through the application context from CommonUtils, so no instance
 * is held. Writes use commit, which blocks until the value is saved; putString and remove return
 * its success flag while putInt and putBoolean drop it.
 */
package com.zenlavik.fnmulticam.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavik.fnmulticam.CommonUtils;

/**
 * The camera app's preferences. "camera_address" is the host (and port) of the Wi-Fi camera.
 */
public class Prefs {
    public enum VrSetting {
        SETTINGS_NORMAL,
        SETTINGS_VR
    }

    /**
     * The platform hands back the same store for the same name, so every call shares its values.
     */
    private static SharedPreferences prefs() {
        return CommonUtils.getAppContext().getSharedPreferences("fnmulticam", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static boolean putString(String key, String value) {
        return prefs().edit().putString(key, value).commit();
    }

    public static boolean remove(String key) {
        return prefs().edit().remove(key).commit();
    }
}
