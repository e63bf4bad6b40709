/*
 * A lazily built singleton holding three app-side settings. Each setting takes its stored
 * preference value, or its default when none is stored, plus its option list. CameraConnection
 * compares setting objects against this map by identity to tell these app settings from camera
 * settings.
 */
package com.zenlavik.fnmulticam.manager;

import com.zenlavik.fnmulticam.setting.CameraSetting;
import com.zenlavik.fnmulticam.setting.Prefs;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings the app keeps for the 360 view (not on the camera): display mode, lens direction and
 * control. Their values are kept in the preferences.
 */
public class DeviceSettings {
    private static DeviceSettings instance;
    public final Map<String, CameraSetting> settings = new HashMap<>();

    private DeviceSettings() {
        add("vr_fisheyes", "fisheyes", "fisheyes", "ball", "asteroid", "720", "segmentation");
        add("vr_direction", "up", "up", "front", "bottom");
        add("vr_control", "touch", "touch", "motion");
    }

    /**
     * defValue only fills in a preference that is not yet stored. In the calls above it repeats
     * the first option.
     */
    private void add(String key, String defValue, String... options) {
        settings.put(key, new CameraSetting(key, Prefs.getString(key, defValue), Arrays.asList(options)));
    }

    public static synchronized DeviceSettings getInstance() {
        if (instance == null) {
            instance = new DeviceSettings();
        }
        return instance;
    }
}
