/*
 * Adds an optional map area to the Options filters; callers check accepts and contains separately,
 * since accepts knows nothing of position.
 */
package com.alrivel.doweing.model.query;

import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.LatLngBounds;

/**
 * Filters for a group's pins: those of Options and the map area they lie in.
 */
public class PinQuery extends Options {

    private final LatLngBounds bounds;

    private PinQuery(Builder builder) {
        super(builder);
        bounds = builder.bounds;
    }

    /** Whether a pin at this place lies in the area; true without an area. */
    public boolean contains(double latitude, double longitude) {
        // A new point is built on each call; with no area set, every pin passes whatever its
        // coordinates.
        return bounds == null || bounds.contains(new LatLng(latitude, longitude));
    }

    public static class Builder extends Options.Builder<Builder> {
        private LatLngBounds bounds;

        public Builder setBounds(LatLngBounds bounds) {
            this.bounds = bounds;
            return this;
        }

        @Override
        public PinQuery build() {
            return new PinQuery(this);
        }
    }
}
