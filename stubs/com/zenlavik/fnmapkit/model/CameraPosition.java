// Stand-in for the map SDK (com.zenlavik.fnmapkit, a renderer not rebuilt here): where the map
// camera looks (centre) and its zoom level.
package com.zenlavik.fnmapkit.model;

public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }

    public static class CameraPositionBuilder {
        private LatLng target;
        private float zoom;

        public CameraPositionBuilder() {
        }

        /** Starts from the given position. */
        public CameraPositionBuilder(CameraPosition position) {
            target = position.target;
            zoom = position.zoom;
        }

        public CameraPositionBuilder setTarget(LatLng target) {
            this.target = target;
            return this;
        }

        public CameraPositionBuilder setZoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
