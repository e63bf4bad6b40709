/*
 * Last step of the drawing creation chain, called with the result of posting the uploaded drawing.
 * On success it draws the drawing on the map and rebuilds the media and chat panels from the
 * fragment's maps. It also sets modeFlags, refreshes the action bar and shows a success alert. On
 * error it shows the error instead. Both branches hide the loading view.
 */
package com.alrivel.doweing.group.map;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.callbacks.DrawingResultCallback;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.AlertUtils;

import tw.com.px.gx2.R;

class DrawingSaveCallback implements DrawingResultCallback<Group2>{

    private final DrawingUploadCallback uploadCallback;

    DrawingSaveCallback(DrawingUploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    @Override
    public void onResult(ApiError error, Group2 group, Drawing drawing) {
        Logger2.trace();
        // Reaches the fragment back through the upload callback, the file task and the create
        // runnable that started the chain.
        GroupMapFragment fragment = uploadCallback.fileTask.runnable.fragment;
        if(!fragment.isAdded()) {
            return;
        }

        if(error == null){
            fragment.showDrawing(drawing, true, true);
            // The drawing and route lists use the filtered lists when the matching filter flag is
            // set, and otherwise every value in drawingsById or routesById2.
            fragment.mediaPanel.refresh(
                    fragment.currentUser,
                    fragment.pinsById.values(),
                    fragment.drawingsFiltered ? fragment.drawingList : fragment.drawingsById.values(),
                    fragment.routesFiltered ? fragment.routeList : fragment.routesById2.values(),
                    fragment.postsById.values(),
                    fragment.membersById.values());
            fragment.chatPanel.setData(fragment.membersById.values(),
                    fragment.routesById.values(),
                    fragment.pinsById,
                    fragment.drawingsById,
                    fragment.routesById2,
                    fragment.postsById);
            fragment.modeFlags = 1;
            fragment.refreshActionBar();
            fragment.hideLoadingView();
            AlertUtils.show(fragment.requireContext(), fragment.getString(R.string.title_create_drawing), fragment.getString(R.string.msg_create_drawing_success));
        }else{
            fragment.hideLoadingView();
            AlertUtils.error(fragment.requireContext(),
                    fragment.getString(R.string.msg_create_drawing_failed), error);
        }
    }
}
