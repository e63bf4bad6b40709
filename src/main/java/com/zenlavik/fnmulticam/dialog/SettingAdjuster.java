/*
 * Shows the setting's options as a single-choice dialog and, once one is picked, writes it to the
 * camera on a worker thread. On success SettingsDispatcher tells listeners such as LiveFragment,
 * which redraws.
 */
package com.zenlavik.fnmulticam.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zenlavik.fnmulticam.camera.Camera;
import com.zenlavik.fnmulticam.page.SettingsDispatcher;
import com.zenlavik.fnmulticam.setting.CameraSetting;

/**
 * Lets the user pick one of a setting's options and applies it to the camera.
 */
public class SettingAdjuster {
    private final Activity activity;
    private final CameraSetting setting;
    private final Camera camera;

    public SettingAdjuster(Activity activity, CameraSetting setting, Camera camera) {
        this.activity = activity;
        this.setting = setting;
        this.camera = camera;
    }

    public void show() {
        if (setting == null) {
            return;
        }
        final String[] options = setting.options.toArray(new String[0]);
        new AlertDialog.Builder(activity)
                .setTitle(setting.key)
                .setSingleChoiceItems(options, setting.options.indexOf(setting.value), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        apply(options[which]);
                    }
                })
                .show();
    }

    private void apply(final String value) {
        // setSetting blocks, so it runs off the UI thread; it shows its own error and reads the
        // value back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (camera.setSetting(setting, value, true, true).success) {
                    // Dispatched from this worker thread, so listeners must post their UI work
                    // themselves.
                    SettingsDispatcher.dispatch(setting);
                }
            }
        }).start();
    }
}
