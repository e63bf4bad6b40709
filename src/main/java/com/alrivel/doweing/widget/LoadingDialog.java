/*
 * A dialog that shows only a progress spinner; the back key cannot cancel it, so the caller has to
 * dismiss it.
 */
package com.alrivel.doweing.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A modal spinner shown while a short task runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
