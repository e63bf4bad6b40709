// Stand-in for the map SDK (com.zenlavik.fnmapkit, a renderer not rebuilt here): a ground overlay
// on the map.
package com.zenlavik.fnmapkit.model;

public class MapOverlay {
    private final MapContent content;
    final GroundOverlayOptions options;

    MapOverlay(MapContent content, GroundOverlayOptions options) {
        this.content = content;
        this.options = options;
    }

    public void remove() {
        content.remove(this);
    }
}
