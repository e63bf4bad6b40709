// Stand-in for the map SDK (com.zenlavik.fnmapkit, a renderer not rebuilt here): a marker on the
// map, the object that marker clicks and marker views are given.
package com.zenlavik.fnmapkit.model;

public class MapTouchPoint {
    private final MapContent content;
    final LatLng position;
    final BitmapDescriptor icon;
    final float anchorU;
    final float anchorV;

    MapTouchPoint(MapContent content, MarkerOptions options) {
        this.content = content;
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public void remove() {
        content.remove(this);
    }
}
