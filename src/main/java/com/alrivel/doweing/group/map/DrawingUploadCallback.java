/*
 * Receives progress and completion of the drawing file transfer started by DrawingFileTask.
 * Progress values go to the fragment's progress dialog when one exists. On success, the attachment
 * URL and the three drawing points are posted through PostSender, and DrawingSaveCallback receives
 * the result. On error the flow ends with the loading view hidden and an alert.
 */
package com.alrivel.doweing.group.map;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.callbacks.DownloadCallback;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.AlertUtils;

import java.io.File;

import tw.com.px.gx2.R;

class DrawingUploadCallback implements DownloadCallback{

    final DrawingFileTask fileTask;

    DrawingUploadCallback(DrawingFileTask fileTask) {
        this.fileTask = fileTask;
    }

    @Override
    public void onProgress(int n) {
        // Progress arriving after the fragment is detached is dropped, as is completion below.
        if(!fileTask.runnable.fragment.isAdded()){
            return;
        }
        if(fileTask.runnable.fragment.progressDialog != null){
            fileTask.runnable.fragment.progressDialog.setProgress(n);
        }
    }

    @Override
    public void onComplete(ApiError error, File file, Attachment attachment) {
        Logger2.trace();
        if(!fileTask.runnable.fragment.isAdded()){
            return;
        }

        if(error == null) {
            // The points go in the order A, C, B, which differs from the A, B, C order of
            // DrawingCreateRunnable's constructor.
            PostSender.send(fileTask.runnable.fragment.currentUser2,
                    attachment.getUrl(),
                    fileTask.runnable.pointA,
                    fileTask.runnable.pointC,
                    fileTask.runnable.pointB,
                    new DrawingSaveCallback(this));
        }else{
            fileTask.runnable.fragment.hideLoadingView();
            AlertUtils.error(fileTask.runnable.fragment.requireContext(),
                    fileTask.runnable.fragment.getString(R.string.msg_create_drawing_failed), error);
        }
    }
}
