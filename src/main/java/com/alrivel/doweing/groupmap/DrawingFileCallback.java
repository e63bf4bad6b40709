/*
 * Receives progress and the result of DrawingFileLoader.load for a rendered drawing. Progress goes
 * to the fragment's progress dialog. A successful result sends the drawing for the current group
 * with the attachment's name and the task's three points, and DrawingCreateCallback handles the
 * reply.
 */
package com.alrivel.doweing.groupmap;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.callback.DownloadCallback;
import com.alrivel.doweing.util.Logger;
import com.alrivel.doweing.widget.AlertUtils;

import java.io.File;

import tw.com.px.gx2.R;

    class DrawingFileCallback implements DownloadCallback {

      DrawingFileCallback(DrawingFileRunnable runnable) {
        fileRunnable = runnable;
      }

      /**
       * Ignored once the fragment is detached, or when no progress dialog exists.
       */
      @Override
      public void onProgress(int progress) {
        if (!fileRunnable.createTask.fragment.isAdded()) {
          return;
        }

        if (fileRunnable.createTask.fragment.progressDialog != null) {
          fileRunnable.createTask.fragment.progressDialog.setProgress(progress);
        }
      }

      @Override
      public void onDownloaded(ApiError error, File file, Attachment attachment) {
        Logger.logCall();
        if (!fileRunnable.createTask.fragment.isAdded()) {
          return;
        }

        // On error the chain stops here: the info window is closed, the API error is shown and no
        // send happens; the attachment is read only on success.
        if (error == null) {
          Group group = fileRunnable.createTask.fragment.currentGroup;
          String name = attachment.getName();
          CreateDrawingTask task = fileRunnable.createTask;
          PostSender.send(group, name, task.firstLatLng, task.thirdLatLng, task.secondLatLng, new DrawingCreateCallback(this));
        } else {
          fileRunnable.createTask.fragment.dismissInfoWindow();
          AlertUtils.showApiError(fileRunnable.createTask.fragment.requireContext(), fileRunnable.createTask.fragment.getString(R.string.msg_create_drawing_failed), error);
        }
      }

      final DrawingFileRunnable fileRunnable;
    }
