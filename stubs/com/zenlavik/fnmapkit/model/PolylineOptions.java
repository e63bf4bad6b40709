// Stand-in for the map SDK (com.zenlavik.fnmapkit, a renderer not rebuilt here): what a polyline
// is made of.
package com.zenlavik.fnmapkit.model;

import java.util.ArrayList;

public class PolylineOptions {
    final ArrayList<LatLng> points = new ArrayList<>();
    float width = 10.0f;
    int color = 0xff000000;
    boolean visible = true;
    boolean geodesic;

    public PolylineOptions addPoint(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions setWidth(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions setColor(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /** Kept; the linear projection draws every segment straight. */
    public PolylineOptions setGeodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }
}
