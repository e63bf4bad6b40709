/*
 * Follows the upload of a drawing file. Progress goes to the route dialog. On completion without
 * error, the drawing is posted to the current group through PostSender; on error, the dialog
 * closes and an error shows. Each callback does nothing once the fragment is no longer added.
 */
package com.alrivel.doweing.fragment.group;

import java.io.File;

import tw.com.px.gx2.R;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.callback.DownloadCallback;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.AlertUtils;

class SaveFileCallback implements DownloadCallback
{
	SaveFileCallback(SaveFileResult saveFileResult)
	{
		super();
		this.result = saveFileResult;
	}
	
	public void onProgress(int i)
	{
		GroupMapFragment fragment = result.task.fragment;
		if(!fragment.isAdded())
		{
			return;
		}
		// When no route dialog is showing, progress updates are dropped.
		if(fragment.routeDialog != null)
		{
			fragment.routeDialog.setProgress(i);
		}
	}
	
	public void onComplete(ApiError error, File local, Attachment attach)
	{
		Logger2.trace();
		GroupMapFragment fragment = result.task.fragment;
		if(!fragment.isAdded())
		{
			return;
		}
		if(error == null)
		{
			// The post is named after the uploaded attachment's name.
			String name = attach.getName();
			SaveFileTask task = result.task;
			// The points are passed in the order point1, point3, point2.
			PostSender.send(fragment.currentGroup, name, task.point1, task.point3, task.point2, new SaveFileUploadCallback(this));
		}
		else
		{
			fragment.dismissRouteDialog();
			AlertUtils.showError(fragment.requireContext(), fragment.getString(R.string.msg_create_drawing_failed), error);
		}
	}
	
	public final SaveFileResult result;
}
