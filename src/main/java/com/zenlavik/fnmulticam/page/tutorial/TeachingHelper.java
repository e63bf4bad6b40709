package com.zenlavik.fnmulticam.page.tutorial;

import android.app.AlertDialog;

import com.zenlavik.fnmulticam.MainActivity;
import com.zenlavik.fnmulticam.R;
import com.zenlavik.fnmulticam.setting.Prefs;

/**
 * The tutorial: shown once, or again whenever force asks for it.
 */
public class TeachingHelper {
    public static void show(boolean force) {
        if (!force && Prefs.getBoolean("tutorial_shown", false)) {
            return;
        }
        Prefs.putBoolean("tutorial_shown", true);
        new AlertDialog.Builder(MainActivity.instance)
                .setTitle(R.string.fn_title_tutorial)
                .setMessage(R.string.fn_msg_tutorial)
                .setPositiveButton(R.string.fn_btn_ok, null)
                .show();
    }
}
