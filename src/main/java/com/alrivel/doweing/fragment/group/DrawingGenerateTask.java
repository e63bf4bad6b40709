/*
 * First step of the drawing-creation chain. It keeps the three map points, generates a drawing
 * file from them, and passes that file to DrawingFileReadyTask through runOnUi.
 */
package com.alrivel.doweing.fragment.group;

import com.zenlavik.fnmapkit.geo.LatLng;
import com.alrivel.doweing.model.Drawing;

import java.io.File;

class DrawingGenerateTask implements Runnable
{
    final GroupMapFragment2 mapFragment;
    final LatLng firstPoint;
    final LatLng secondPoint;
    final LatLng thirdPoint;

    DrawingGenerateTask(GroupMapFragment2 p_mapFragment, LatLng p_firstPoint, LatLng p_secondPoint, LatLng p_thirdPoint)
    {
        mapFragment = p_mapFragment;
        firstPoint = p_firstPoint;
        secondPoint = p_secondPoint;
        thirdPoint = p_thirdPoint;
    }

    @Override
    public void run()
    {
        // The file is written under Drawing.directory. A null result is handled by
        // DrawingFileReadyTask as a failure.
        File drawingFile = mapFragment.drawingGenerator.generate(mapFragment.requireContext(), Drawing.directory.getAbsolutePath(), firstPoint, secondPoint, thirdPoint);
        mapFragment.runOnUi(new DrawingFileReadyTask(DrawingGenerateTask.this, drawingFile));
    }
}
