/*
 * Final step of drawing creation, reached from FileUploadListener after the uploaded file is
 * posted; it reaches the fragment back through the upload, convert and export tasks. On success it
 * records the new drawing, rebuilds the media panel and action bar, and reports success. On
 * failure it reports the error. Both paths close the progress overlay before showing the alert.
 */
package com.alrivel.doweing.groupmap;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.drawing.adapter.MediaEntry;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.DrawingCallbacks;
import com.alrivel.doweing.model.DrawingElement;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.AlertUtils;

import tw.com.px.gx2.R;

class CreateResultListener implements DrawingCallbacks.DrawingResultCallback<Group2> {
    final FileUploadListener uploadListener;

    CreateResultListener(FileUploadListener listener) {
        this.uploadListener = listener;
    }

    @Override
    public void onCreated(ApiError error, Group2 group, Drawing drawing) {
        Logger2.trace();
        // A detached fragment gets no updates, because requireContext and getString below fail
        // once it is no longer attached.
        if (!uploadListener.convertTask.exportTask.fragment.isAdded()) {
            return;
        }

        if (error == null) {
            uploadListener.convertTask.exportTask.fragment.addDrawing(drawing, true);
            // The created drawing is also listed as a removable entry in createdItems.
            uploadListener.convertTask.exportTask.fragment.createdItems.add(MediaEntry.ofElement(DrawingElement.fromDrawing(drawing), true));
            uploadListener.convertTask.exportTask.fragment.sortDrawings();
            // Called after addDrawing and sortDrawings, so the panel is rebuilt from maps that
            // already include the new drawing, together with the current member.
            uploadListener.convertTask.exportTask.fragment.mediaPanel.updateMedia(uploadListener.convertTask.exportTask.fragment.currentMember,
                    uploadListener.convertTask.exportTask.fragment.pinMap.values(),
                    uploadListener.convertTask.exportTask.fragment.drawingMap.values(),
                    uploadListener.convertTask.exportTask.fragment.routeMap.values(),
                    uploadListener.convertTask.exportTask.fragment.previewMap.values(),
                    uploadListener.convertTask.exportTask.fragment.memberMap.values());
            uploadListener.convertTask.exportTask.fragment.mapStateFlags = 1;
            uploadListener.convertTask.exportTask.fragment.updateActionBar();

            uploadListener.convertTask.exportTask.fragment.dismissProgressOverlay();

            AlertUtils.showMessage(uploadListener.convertTask.exportTask.fragment.requireContext(),
                    uploadListener.convertTask.exportTask.fragment.getString(R.string.title_create_drawing),
                    uploadListener.convertTask.exportTask.fragment.getString(R.string.msg_create_drawing_success));
        } else {
            uploadListener.convertTask.exportTask.fragment.dismissProgressOverlay();

            AlertUtils.showError(uploadListener.convertTask.exportTask.fragment.requireContext(),
                    uploadListener.convertTask.exportTask.fragment.getString(R.string.msg_create_drawing_failed),
                    error);
        }
    }
}
