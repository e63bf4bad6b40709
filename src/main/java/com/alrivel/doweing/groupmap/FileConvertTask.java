/*
 * Second step of drawing creation: given the exported file, it starts DrawingFileLoader with a
 * FileUploadListener that carries this task onward. A null file means the export produced nothing,
 * so the task closes the progress overlay and shows the creation-failed message instead.
 */
package com.alrivel.doweing.groupmap;

import com.alrivel.doweing.model.DrawingFileLoader;
import com.alrivel.doweing.widget.AlertUtils;

import java.io.File;

import tw.com.px.gx2.R;

class FileConvertTask implements Runnable {
    final ExportTask exportTask;
    final File file;

    FileConvertTask(ExportTask task, File f) {
        this.exportTask = task;
        this.file = f;
    }

    @Override
    public void run() {
        if (file != null) {
            DrawingFileLoader.load(exportTask.fragment.requireContext(), file,
                    new FileUploadListener(this));
        } else {
            exportTask.fragment.dismissProgressOverlay();

            AlertUtils.showErrorMessage(exportTask.fragment.requireContext(),
                    exportTask.fragment.getString(R.string.title_create_drawing),
                    exportTask.fragment.getString(R.string.msg_create_drawing_failed));
        }
    }
}
