/*
 * Wraps Toast.makeText; the toast is only returned, so the caller still has to call show.
 */
package com.alrivel.doweing.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Makes the app's toasts.
 */
public class ToastHelper {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
