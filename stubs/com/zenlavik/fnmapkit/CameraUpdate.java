// Stand-in for the map SDK (com.zenlavik.fnmapkit, a renderer not rebuilt here): a camera move,
// made by CameraUpdateFactory and applied by MapController.
package com.zenlavik.fnmapkit;

import com.zenlavik.fnmapkit.model.CameraPosition;

public class CameraUpdate {
    interface Move {
        CameraPosition apply(CameraPosition current, int width, int height);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
