/*
 * Writes a drawing file into Drawing.STORAGE_DIR through the fragment's drawer view from three map
 * points, then hands the file, which may be null, to DrawingFileTask on the UI thread.
 */
package com.alrivel.doweing.group.map;

import com.zenlavik.fnmapkit.model.LatLng;
import com.alrivel.doweing.model.Drawing;

import java.io.File;

class DrawingCreateRunnable implements Runnable {

    final GroupMapFragment fragment;
    /**
     * Kept on this object because DrawingUploadCallback later reads all three points through the
     * file task.
     */
    final LatLng pointA;
    final LatLng pointB;
    final LatLng pointC;

    DrawingCreateRunnable(GroupMapFragment fragment, LatLng pointA, LatLng pointB, LatLng pointC) {
        this.fragment = fragment;
        this.pointA = pointA;
        this.pointB = pointB;
        this.pointC = pointC;
    }

    @Override
    public void run() {
        File file = fragment.drawerView.createDrawingFile(fragment.requireContext(), Drawing.STORAGE_DIR.getAbsolutePath(), pointA, pointB, pointC);
        fragment.runOnUiThread(new DrawingFileTask(this, file));
    }
}
