/*
 * Works on a new thread. With a camera it turns that camera's rtmp_enable setting on; with a null
 * camera it turns the setting off for every camera of the live screen. A request is sent only when
 * the setting exists and holds a different value, and each successful change is passed to the
 * settings listeners.
 */
package com.zenlavik.fnmulticam.page.livestream;

import com.zenlavik.fnmulticam.camera.Camera;
import com.zenlavik.fnmulticam.fragment.live.LiveFragment;
import com.zenlavik.fnmulticam.page.SettingsDispatcher;
import com.zenlavik.fnmulticam.setting.CameraSetting;

/**
 * Starts a camera's live stream (its RTMP output), or with no camera stops the live screen's
 * streams.
 */
public class LiveStreamController {
    public static void startStream(final Camera camera, final boolean showError) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (camera != null) {
                    set(camera, "on", showError);
                } else if (LiveFragment.instance != null) {
                    for (Camera each : LiveFragment.instance.cameras) {
                        set(each, "off", showError);
                    }
                }
            }
        }).start();
    }

    private static void set(Camera camera, String value, boolean showError) {
        CameraSetting rtmp = camera.info.settings.get("rtmp_enable");
        // The camera is skipped when it has no rtmp_enable setting or already holds the value, so
        // repeated calls send nothing.
        if (rtmp != null && !value.equals(rtmp.value) && camera.setSetting(rtmp, value, showError, true).success) {
            SettingsDispatcher.dispatch(rtmp);
        }
    }
}
