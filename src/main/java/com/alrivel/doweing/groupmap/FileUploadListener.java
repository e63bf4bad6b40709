/*
 * Receives progress and completion of the load started by FileConvertTask. Progress goes to the
 * fragment's overlay when one exists. On success, the remote attachment URL and the export points
 * are sent through PostSender, with a CreateResultListener for the final step. On error, the
 * overlay is closed and the error is shown.
 */
package com.alrivel.doweing.groupmap;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.DrawingCallbacks;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.AlertUtils;

import java.io.File;

import tw.com.px.gx2.R;

class FileUploadListener implements DrawingCallbacks.DownloadCallback {
    final FileConvertTask convertTask;

    FileUploadListener(FileConvertTask task) {
        this.convertTask = task;
    }

    @Override
    public void onProgress(int progress) {
        // Callbacks can arrive after the fragment is detached; both handlers then return without
        // touching it.
        if (!convertTask.exportTask.fragment.isAdded()) {
            return;
        }

        if (convertTask.exportTask.fragment.progressOverlay != null) {
            convertTask.exportTask.fragment.progressOverlay.setProgress(progress);
        }
    }

    @Override
    public void onFinished(ApiError error, File file, Attachment remoteAttachment) {
        Logger2.trace();
        if (!convertTask.exportTask.fragment.isAdded()) {
            return;
        }

        if (error == null) {
            // remoteAttachment is read only on this path, where error is null.
            PostSender.send(convertTask.exportTask.fragment.group,
                    remoteAttachment.getUrl(),
                    convertTask.exportTask.point1,
                    convertTask.exportTask.point3,
                    convertTask.exportTask.point2,
                    new CreateResultListener(this));
        } else {
            convertTask.exportTask.fragment.dismissProgressOverlay();

            AlertUtils.showError(convertTask.exportTask.fragment.requireContext(),
                    convertTask.exportTask.fragment.getString(R.string.msg_create_drawing_failed),
                    error);
        }
    }
}
