/*
 * UI-thread step after the drawing file is written. A non-null file goes to
 * DrawingFileLoader.load, whose DrawingUploadCallback receives progress and the resulting
 * attachment. A null file ends the flow: the loading view is hidden and the create-drawing failure
 * alert is shown.
 */
package com.alrivel.doweing.group.map;

import com.alrivel.doweing.model.DrawingFileLoader;
import com.alrivel.doweing.widget.AlertUtils;

import java.io.File;

import tw.com.px.gx2.R;

class DrawingFileTask implements Runnable {

    final DrawingCreateRunnable runnable;
    private final File file;

    DrawingFileTask(DrawingCreateRunnable runnable, File file) {
        this.runnable = runnable;
        this.file = file;
    }

    @Override
    public void run() {
        if (file != null) {
            DrawingFileLoader.load(runnable.fragment.requireContext(), file, new DrawingUploadCallback(this));
        } else {
            runnable.fragment.hideLoadingView();
            AlertUtils.error(runnable.fragment.requireContext(),
                    runnable.fragment.getString(R.string.title_create_drawing),
                    runnable.fragment.getString(R.string.msg_create_drawing_failed));
        }
    }
}
