/*
 * Receives the drawing file that SaveFileTask created. A file starts its upload through
 * DrawingFileLoader with SaveFileCallback. A null file instead closes the route dialog and shows
 * the create-drawing failure message.
 */
package com.alrivel.doweing.fragment.group;

import java.io.File;

import tw.com.px.gx2.R;

import com.alrivel.doweing.model.DrawingFileLoader;
import com.alrivel.doweing.widget.AlertUtils;

class SaveFileResult implements Runnable
{
	SaveFileResult(SaveFileTask saveFileTaskArg, File fileArg)
	{
		task = saveFileTaskArg;
		file = fileArg;
	}
	
	public void run()
	{
		GroupMapFragment f = null;
		if(file != null)
		{
			DrawingFileLoader.upload(task.fragment.requireContext(), file, new SaveFileCallback(this));
		}
		else
		{
			f = task.fragment;
			f.dismissRouteDialog();
			AlertUtils.showError(f.requireContext(), f.getString(R.string.title_create_drawing), f.getString(R.string.msg_create_drawing_failed));
		}
	}
	
	public final File file;
	public final SaveFileTask task;
}
