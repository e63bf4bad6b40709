// Stand-in for the map SDK (com.zenlavik.fnmapkit, a renderer not rebuilt here): geodesy helpers.
package com.zenlavik.fnmapkit;

import android.location.Location;

import com.zenlavik.fnmapkit.model.LatLng;

public class GeoUtils {
    private GeoUtils() {
    }

    /** Metres between two points on the WGS84 ellipsoid. */
    public static double distanceBetween(LatLng from, LatLng to) {
        float[] result = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result);
        return result[0];
    }
}
