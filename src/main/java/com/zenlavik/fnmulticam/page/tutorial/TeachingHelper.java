/*
 * Shows the tutorial's title and message in an alert on the main activity, with a single OK button
 * that only closes it.
 */
package com.zenlavik.fnmulticam.page.tutorial;

import android.app.AlertDialog;

import com.zenlavik.fnmulticam.MainActivity;
import com.zenlavik.fnmulticam.R;

/**
 * The tutorial. The live screen's help button shows it whenever tapped (force).
 */
public class TeachingHelper {
    public static void show(boolean force) {
        new AlertDialog.Builder(MainActivity.instance)
                .setTitle(R.string.fn_title_tutorial)
                .setMessage(R.string.fn_msg_tutorial)
                .setPositiveButton(R.string.fn_btn_ok, null)
                .show();
    }
}
