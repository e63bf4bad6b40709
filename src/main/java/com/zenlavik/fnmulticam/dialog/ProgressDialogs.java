/*
 * Keeps at most one progress dialog: show replaces any open one and must run on the UI thread,
 * while dismiss posts the close to it.
 */
package com.zenlavik.fnmulticam.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

import com.zenlavik.fnmulticam.CommonUtils;

/**
 * The one progress dialog of the app; dismiss may be called from any thread.
 */
public class ProgressDialogs {
    private static ProgressDialog dialog;

    public static void show(Activity activity, String title, String message) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Indeterminate and not cancelable, so only dismiss closes it.
        dialog = ProgressDialog.show(activity, title, message, true, false);
    }

    public static void dismiss() {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }
}
