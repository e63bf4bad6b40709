/*
 * Extends AlertDialog with buttons whose click handler is a plain View listener, so a click can
 * run the ConfirmListener and still leave the dialog open. Handlers are kept in clicks by button
 * id. Before showing, setButton only gives AlertDialog the text, and show then attaches each
 * stored handler to the created button, replacing AlertDialog's own handler that always dismisses.
 */
package com.zenlavik.fnmulticam.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

/**
 * The app's two-button dialog. A button may be set again while the dialog shows; dismiss says
 * whether a click closes the dialog.
 */
public class ConfirmDialog extends AlertDialog {
    public interface ConfirmListener {
        void onConfirm(ConfirmDialog dialog, int which);
    }

    /**
     * Setting a button again replaces its entry, so only the latest handler is attached.
     */
    private final SparseArray<View.OnClickListener> clicks = new SparseArray<>();

    public ConfirmDialog(Activity activity) {
        super(activity);
    }

    public void setPositiveButton(String text, ConfirmListener listener, boolean dismiss) {
        setButton(BUTTON_POSITIVE, text, listener, dismiss);
    }

    public void setNegativeButton(String text, ConfirmListener listener, boolean dismiss) {
        setButton(BUTTON_NEGATIVE, text, listener, dismiss);
    }

    private void setButton(final int which, String text, final ConfirmListener listener, final boolean dismiss) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(ConfirmDialog.this, which);
                }
                if (dismiss) {
                    dismiss();
                }
            }
        };
        clicks.put(which, click);
        if (isShowing()) {
            Button button = getButton(which);
            button.setText(text);
            // Forced visible in case the button was hidden for having no text when the dialog was
            // built.
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(click);
        } else {
            // A null DialogInterface listener still makes AlertDialog create the button with this
            // text; the click is wired in show.
            setButton(which, text, (DialogInterface.OnClickListener) null);
        }
    }

    @Override
    public void show() {
        super.show();
        for (int i = 0; i < clicks.size(); i++) {
            // getButton gives a button only after super.show has built the views, so this loop
            // must follow it.
            getButton(clicks.keyAt(i)).setOnClickListener(clicks.valueAt(i));
        }
    }
}
