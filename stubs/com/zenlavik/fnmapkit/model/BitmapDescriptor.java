// Stand-in for the map SDK (com.zenlavik.fnmapkit, a renderer not rebuilt here): the image of a
// marker or ground overlay.
package com.zenlavik.fnmapkit.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
