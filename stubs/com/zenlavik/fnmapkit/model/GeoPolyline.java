// Stand-in for the map SDK (com.zenlavik.fnmapkit, a renderer not rebuilt here): a polyline on
// the map.
package com.zenlavik.fnmapkit.model;

import java.util.ArrayList;
import java.util.List;

public class GeoPolyline {
    private final MapContent content;
    ArrayList<LatLng> points;
    final float width;
    int color;
    boolean visible;

    GeoPolyline(MapContent content, PolylineOptions options) {
        this.content = content;
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
        visible = options.visible;
    }

    public ArrayList<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        content.changed();
    }

    public void setColor(int color) {
        this.color = color;
        content.changed();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        content.changed();
    }

    public void remove() {
        content.remove(this);
    }
}
