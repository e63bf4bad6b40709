/*
 * Static helpers that build and show FNAlertDialog alerts. They cover plain messages with an
 * optional confirm text and dismiss listener, and warning-type alerts for error text or an
 * ApiError.
 */
package com.alrivel.doweing.widget;

import android.content.Context;
import android.content.DialogInterface;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;

/**
 * Shows the app's message and error alerts.
 */
public class AlertUtils {

    public static void showMessage(Context context, String title, String message) {
        // No confirm text and no dismiss listener, so the dialog keeps its own button text.
        showMessage(context, title, message, null, null);
    }

    /**
     * A null confirm text keeps the default; the listener hears when the alert goes away.
     */
    public static void showMessage(Context context, String title, String message, String confirmText,
                                   DialogInterface.OnDismissListener dismissListener) {
        FNAlertDialog dialog = new FNAlertDialog(context).setTitleText(title).setContentText(message);
        if (confirmText != null) {
            dialog.setConfirmText(confirmText);
        }
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    public static void showError(Context context, String title, String message) {
        // Warning style with no dismiss listener. The message is passed on as given, null
        // included.
        new FNAlertDialog(context, FNAlertDialog.WARNING_TYPE).setTitleText(title).setContentText(message).show();
    }

    /**
     * The error's text for the user, or only the title without an error.
     */
    public static void showError(Context context, String title, ApiError error) {
        // toMessage is handed the context to build the text shown to the user.
        showError(context, title, error != null ? error.toMessage(context) : null);
    }
}
