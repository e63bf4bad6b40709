/*
 * Holds the cameras' live views together with the child view whose id is mc_live_map.
 * setMapViewMode records the mode and applies it to that child: MAP_HIDE makes it GONE, and every
 * other mode makes it VISIBLE.
 */
package com.zenlavik.fnmulticam.fragment.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zenlavik.fnmulticam.R;

/**
 * The cameras' live views with the map above them; the map shows as the mode says.
 */
public class LiveGroupLayout extends FrameLayout {
    /** Saved by ordinal: add new modes at the end. */
    public enum MapViewMode {
        MAP_HIDE,
        MAP_MINI
    }

    /**
     * The map starts in the hidden mode, but the map view itself is only touched once
     * setMapViewMode runs.
     */
    private MapViewMode mapViewMode = MapViewMode.MAP_HIDE;

    public LiveGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapViewMode getMapViewMode() {
        return mapViewMode;
    }

    public void setMapViewMode(MapViewMode mode) {
        mapViewMode = mode;
        View map = findViewById(R.id.mc_live_map);
        map.setVisibility(mode == MapViewMode.MAP_HIDE ? View.GONE : View.VISIBLE);
        // The map is raised above the live views on every call, so setting the same mode again
        // still leaves it on top. The mc_live_map child must exist inside this layout, or
        // findViewById returns null.
        map.bringToFront();
    }
}
