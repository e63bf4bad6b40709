/*
 * Maps a camera error code to a localized message and shows it as a toast. Two known codes get
 * their own text, and any other code is formatted into a generic message.
 */
package com.zenlavik.fnmulticam.manager;

import android.content.Context;

import com.zenlavik.fnmulticam.CommonUtils;
import com.zenlavik.fnmulticam.R;

/**
 * Shows the message of a camera error code (-30 busy, -102 no thumbnail) for ms milliseconds.
 */
public class ErrorReporter {
    public static void report(int errorCode, int ms) {
        Context context = CommonUtils.getAppContext();
        String message;
        if (errorCode == -30) {
            message = context.getString(R.string.fn_msg_busy);
        } else if (errorCode == -102) {
            message = context.getString(R.string.fn_msg_no_thumbnail);
        } else {
            // For example, -5 ends up inside the fn_msg_error text.
            message = context.getString(R.string.fn_msg_error, errorCode);
        }
        CommonUtils.showToast(message, ms);
    }
}
