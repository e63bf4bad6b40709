/*
 * First step of drawing creation: exports the drawer view into the drawing export directory using
 * the three points. It then hands the file, which may be null, to FileConvertTask through
 * fragment.runOnUi.
 */
package com.alrivel.doweing.groupmap;

import com.zenlavik.fnmapkit.geo.LatLng;
import com.alrivel.doweing.model.Drawing;

import java.io.File;

class ExportTask implements Runnable {
    final PreviewMapFragment fragment;
    final LatLng point1, point2, point3;

    ExportTask(PreviewMapFragment fragment, LatLng p1, LatLng p2, LatLng p3) {
        this.fragment = fragment;
        this.point1 = p1;
        this.point2 = p2;
        this.point3 = p3;
    }

    @Override
    public void run() {
        File file = fragment.drawerView.export(fragment.requireContext(), Drawing.exportDir.getAbsolutePath(),
                point1, point2, point3);
        fragment.runOnUi(new FileConvertTask(this, file));
    }
}
