/*
 * Receives progress and completion callbacks from DrawingFileLoader.load. Progress goes to the
 * fragment's loading dialog when one exists. On success, PostSender sends a post built from the
 * attachment name and the generate task's points, and DrawingCreateResultListener handles the
 * reply. Both callbacks do nothing once the fragment is no longer added.
 */
package com.alrivel.doweing.fragment.group;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.DrawingCallbacks;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.AlertUtils;

import java.io.File;

import tw.com.px.gx2.R;

class DrawingProgressListener implements DrawingCallbacks.DownloadCallback
{
    final DrawingFileReadyTask readyTask;

    DrawingProgressListener(DrawingFileReadyTask p_readyTask)
    {
        readyTask = p_readyTask;
    }

    @Override
    public void onProgress(int fbProgress)
    {
        // Ignore callbacks once the fragment is no longer added
        if (readyTask.generateTask.mapFragment.isAdded() == false)
            return;

        // The dialog can be null, in which case the progress value is simply dropped.
        if (readyTask.generateTask.mapFragment.loadingDialog != null)
            readyTask.generateTask.mapFragment.loadingDialog.setProgress(fbProgress);
    }

    @Override
    public void onFileReady(ApiError error, File file, Attachment uri)
    {
        Logger2.trace();

        // Ignore callbacks once the fragment is no longer added
        if (readyTask.generateTask.mapFragment.isAdded() == false)
            return;

        if (error == null)
        {
            // Reads uri only on this success path. The next and last step of the chain runs in
            // DrawingCreateResultListener.
            PostSender.send(readyTask.generateTask.mapFragment.group, uri.getName(), readyTask.generateTask.firstPoint, readyTask.generateTask.thirdPoint, readyTask.generateTask.secondPoint, new DrawingCreateResultListener(DrawingProgressListener.this));
        }
        else
        {
            // On failure the chain ends here: loading is dismissed and no post is sent.
            readyTask.generateTask.mapFragment.dismissLoading();
            AlertUtils.showError(
                    readyTask.generateTask.mapFragment.requireContext(),
                    readyTask.generateTask.mapFragment.getString(R.string.msg_create_drawing_failed),
                    error);
        }
    }
}
