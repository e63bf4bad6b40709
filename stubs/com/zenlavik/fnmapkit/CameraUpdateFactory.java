// Stand-in for the map SDK (com.zenlavik.fnmapkit, a renderer not rebuilt here): makes camera
// moves.
package com.zenlavik.fnmapkit;

import com.zenlavik.fnmapkit.model.CameraPosition;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.LatLngBounds;

public class CameraUpdateFactory {
    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((current, width, height) -> position);
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((current, width, height) -> new CameraPosition(target, current.zoom));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((current, width, height) -> new CameraPosition(target, zoom));
    }

    /**
     * Centres the bounds and takes the largest zoom that shows them inside the view less the
     * padding on each side; the zoom stays as it is while the view is not laid out.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, width, height) -> {
            int w = width - 2 * padding;
            int h = height - 2 * padding;
            float zoom = current.zoom;
            if (w > 0 && h > 0) {
                double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
                double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                double pixelsPerDegree = Math.min(lngSpan > 0 ? w / lngSpan : Double.MAX_VALUE,
                        latSpan > 0 ? h / latSpan : Double.MAX_VALUE);
                zoom = (float) (Math.log(pixelsPerDegree * 360 / 256) / Math.log(2));
                zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
            }
            return new CameraPosition(bounds.getCenter(), zoom);
        });
    }
}
