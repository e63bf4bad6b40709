/*
 * Builds the platform Toast once in makeText; show passes straight to it.
 */
package com.zenlavik.fnmulticam.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast; a duration in ms up to 2000 shows short, longer shows long.
 */
public class FnToast {
    private final Toast toast;

    private FnToast(Toast toast) {
        this.toast = toast;
    }

    public static FnToast makeText(Context context, String text, int ms) {
        // Zero or a negative ms also gives LENGTH_SHORT; 2001 is the first value that gives
        // LENGTH_LONG.
        return new FnToast(Toast.makeText(context, text, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT));
    }

    public void show() {
        toast.show();
    }
}
