/*
 * Ends the drawing flow after PostSender returns. On success, the new drawing is added, both
 * panels are refreshed and a success message shows. On error, the route dialog closes and an error
 * shows. Nothing happens once the fragment is detached.
 */
package com.alrivel.doweing.fragment.group;

import tw.com.px.gx2.R;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.callback.ItemCallback;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.AlertUtils;

class SaveFileUploadCallback implements ItemCallback<Group2, Drawing>
{
	SaveFileUploadCallback(SaveFileCallback saveFileCallback)
	{
		super();
		callback = saveFileCallback;
	}
	
	public void onResult(ApiError error, Group2 group, Drawing drawing)
	{
		Logger2.trace();
		GroupMapFragment gmf = callback.result.task.fragment;
		if(!gmf.isAdded())
		{
			return;
		}
		if(error == null)
		{
			gmf.addDrawing(drawing, true, true);
			// The media panel gets drawingList2 or routeList instead of the maps' values when
			// useDrawingList or useRouteList is set.
			gmf.mediaPanel.setData(gmf.currentUser, gmf.pinsById.values(), gmf.useDrawingList ? gmf.drawingList2 : gmf.drawingMap.values(),
					gmf.useRouteList ? gmf.routeList : gmf.routesById.values(), gmf.postsById.values(), gmf.memberMap.values());
			gmf.chatPanel.setData(gmf.memberMap.values(), gmf.chatMap.values(), gmf.pinsById, gmf.drawingMap, gmf.routesById, gmf.postsById);
			// displayMode is set to 1 before updateActionBar, so the action bar reflects the new
			// mode.
			gmf.displayMode = 1;
			gmf.updateActionBar();
			// The dialog is dismissed in both branches; on success this happens only after both
			// panels are updated.
			gmf.dismissRouteDialog();
			AlertUtils.showMessage(gmf.requireContext(), gmf.getString(R.string.title_create_drawing), gmf.getString(R.string.msg_create_drawing_success));
			return;
		}
		gmf.dismissRouteDialog();
		AlertUtils.showError(gmf.requireContext(), gmf.getString(R.string.msg_create_drawing_failed), error);
	}
	
	final SaveFileCallback callback;
}
