/*
 * A Dialog whose whole content is a horizontal ProgressBar on a 0 to 100 scale. Callers set the
 * percentage and call finish, and dismiss it themselves.
 */
package com.alrivel.doweing.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A modal progress dialog (0 to 100) shown while files upload and the server is updated.
 */
public class BadgeView extends Dialog {

    private final ProgressBar progressBar;

    public BadgeView(Context context) {
        super(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 100 makes setProgress take a percentage: 45 fills the bar to 45 percent.
        progressBar.setMax(100);
        progressBar.setMinimumWidth(600);
        setContentView(progressBar);
        // The back key and touches outside do not close it.
        setCancelable(false);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /** Fills the bar: the work is done. */
    public void finish() {
        progressBar.setProgress(100);
    }
}
