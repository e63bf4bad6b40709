/*
 * Final callback in the drawing-creation chain. DrawingGenerateTask makes the file,
 * DrawingFileReadyTask loads it, DrawingProgressListener sends it as a post, and this listener
 * receives the resulting Drawing. It reaches the fragment through the readyTask and generateTask
 * fields of each earlier step. On success it stores the drawing, refreshes the media panel and
 * action bar, and shows an info message. On failure it shows the error.
 */
package com.alrivel.doweing.fragment.group;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.DrawingCallbacks;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.AlertUtils;

import tw.com.px.gx2.R;

class DrawingCreateResultListener implements DrawingCallbacks.DrawingResultCallback<Group2>
{
    final DrawingProgressListener progressListener;

    DrawingCreateResultListener(DrawingProgressListener p_progressListener)
    {
        progressListener = p_progressListener;
    }

    @Override
    public void onCreateResult(ApiError error, Group2 context, Drawing drawing)
    {
        Logger2.trace();

        // Ignore callbacks once the fragment is no longer added
        if (progressListener.readyTask.generateTask.mapFragment.isAdded() == false)
            return;

        if (error == null)
        {
            progressListener.readyTask.generateTask.mapFragment.putDrawing(drawing, true, true);
            // Drawings and routes come from the filtered lists when drawingFilter or routeFilter
            // is set. Otherwise they come from all values of their maps. Pins, posts and members
            // are always passed in full.
            progressListener.readyTask.generateTask.mapFragment.mediaPanel.refresh(
                    progressListener.readyTask.generateTask.mapFragment.currentUser,
                    progressListener.readyTask.generateTask.mapFragment.pins.values(),
                    progressListener.readyTask.generateTask.mapFragment.drawingFilter ? progressListener.readyTask.generateTask.mapFragment.filteredDrawings : progressListener.readyTask.generateTask.mapFragment.drawings.values(),
                    progressListener.readyTask.generateTask.mapFragment.routeFilter ? progressListener.readyTask.generateTask.mapFragment.filteredRoutes : progressListener.readyTask.generateTask.mapFragment.routes.values(),
                    progressListener.readyTask.generateTask.mapFragment.posts.values(),
                    progressListener.readyTask.generateTask.mapFragment.members.values());
            // mapFlags is set before updateActionBar is called, so that call sees the new value.
            progressListener.readyTask.generateTask.mapFragment.mapFlags = 1;
            progressListener.readyTask.generateTask.mapFragment.updateActionBar();
            progressListener.readyTask.generateTask.mapFragment.dismissLoading();
            AlertUtils.showInfo(
                    progressListener.readyTask.generateTask.mapFragment.requireContext(),
                    progressListener.readyTask.generateTask.mapFragment.getString(R.string.title_create_drawing),
                    progressListener.readyTask.generateTask.mapFragment.getString(R.string.msg_create_drawing_success));
        }
        else
        {
            // Both branches dismiss loading, so the dialog shown for the whole chain closes
            // whichever way the request ends.
            progressListener.readyTask.generateTask.mapFragment.dismissLoading();
            AlertUtils.showError(
                    progressListener.readyTask.generateTask.mapFragment.requireContext(),
                    progressListener.readyTask.generateTask.mapFragment.getString(R.string.msg_create_drawing_failed),
                    error);
        }
    }
}
