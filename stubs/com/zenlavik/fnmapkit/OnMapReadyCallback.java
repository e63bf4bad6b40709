// Stand-in for the map SDK (com.zenlavik.fnmapkit, a renderer not rebuilt here): told when a map
// view's controller is ready.
package com.zenlavik.fnmapkit;

public interface OnMapReadyCallback {
    void onMapReady(MapController map);
}
