/*
 * Writes the drawing held by drawerView to a file under Drawing.tempDir, using three map points,
 * and passes that file, possibly null, to SaveFileResult through runOnMainThread. The points are
 * kept for the later post.
 */
package com.alrivel.doweing.fragment.group;

import java.io.File;

import com.zenlavik.fnmapkit.model.LatLng;
import com.alrivel.doweing.model.Drawing;

class SaveFileTask implements Runnable
{
	SaveFileTask(GroupMapFragment fragment, LatLng point1, LatLng point2, LatLng point3)
	{
		super();
		this.fragment = fragment;
		this.point1 = point1;
		this.point2 = point2;
		this.point3 = point3;
	}
	
	public void run()
	{
		File file = fragment.drawerView.createDrawingFile(fragment.requireContext(), Drawing.tempDir.getAbsolutePath(), point1, point2, point3);
		fragment.runOnMainThread(new SaveFileResult(this, file));
	}
	
	public final GroupMapFragment fragment;
	public final LatLng point1;
	public final LatLng point2;
	public final LatLng point3;
}
