/*
 * Runs after rendering with the resulting file. A null file means rendering failed: the info
 * window is closed and an error alert is shown. Otherwise the file goes to DrawingFileLoader.load,
 * with a DrawingFileCallback for progress and completion.
 */
package com.alrivel.doweing.groupmap;

import com.alrivel.doweing.model.DrawingFileLoader;
import com.alrivel.doweing.widget.AlertUtils;

import java.io.File;

import tw.com.px.gx2.R;

  class DrawingFileRunnable implements Runnable {

    DrawingFileRunnable(CreateDrawingTask task, File drawingFile) {
      createTask = task;
      file = drawingFile;
    }

    @Override
    public void run() {
      if (file != null) {
        DrawingFileLoader.load(createTask.fragment.requireContext(), file, new DrawingFileCallback(this));
      } else {
        createTask.fragment.dismissInfoWindow();
        AlertUtils.showError(createTask.fragment.requireContext(), createTask.fragment.getString(R.string.title_create_drawing), createTask.fragment.getString(R.string.msg_create_drawing_failed));
      }
    }

    final CreateDrawingTask createTask;
    final File file;
  }
