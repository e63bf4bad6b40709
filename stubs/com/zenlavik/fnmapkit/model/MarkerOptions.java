// Stand-in for the map SDK (com.zenlavik.fnmapkit, a renderer not rebuilt here): what a marker
// is made of (position, icon and the icon point that sits on the position).
package com.zenlavik.fnmapkit.model;

public class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1.0f;

    public MarkerOptions setPosition(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Fractions of the icon's width and height, from its top-left corner. */
    public MarkerOptions setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }
}
