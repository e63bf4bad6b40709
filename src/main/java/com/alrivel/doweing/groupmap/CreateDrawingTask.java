/*
 * First step of creating a drawing: run renders the fragment's drawerView with three map
 * coordinates into a file under Drawing.drawingDir, then posts a DrawingFileRunnable through the
 * fragment with that file. DrawingFileRunnable, DrawingFileCallback and DrawingCreateCallback
 * continue the chain, and they reach the fragment through this task.
 */
package com.alrivel.doweing.groupmap;

import com.alrivel.doweing.model.Drawing;

import java.io.File;

  class CreateDrawingTask implements Runnable {

    CreateDrawingTask(GroupMapFragment groupMapFragment, com.zenlavik.fnmapkit.model.LatLng first, com.zenlavik.fnmapkit.model.LatLng second, com.zenlavik.fnmapkit.model.LatLng third) {
      fragment = groupMapFragment;
      firstLatLng = first;
      secondLatLng = second;
      thirdLatLng = third;
    }

    @Override
    public void run() {
      // renderToFile may return null, which DrawingFileRunnable reports as a failed drawing.
      File file = fragment.drawerView.renderToFile(fragment.requireContext(), Drawing.drawingDir.getAbsolutePath(), firstLatLng, secondLatLng, thirdLatLng);
      fragment.post(new DrawingFileRunnable(this, file));
    }

    final GroupMapFragment fragment;
    final com.zenlavik.fnmapkit.model.LatLng firstLatLng;
    final com.zenlavik.fnmapkit.model.LatLng secondLatLng;
    final com.zenlavik.fnmapkit.model.LatLng thirdLatLng;
  }
