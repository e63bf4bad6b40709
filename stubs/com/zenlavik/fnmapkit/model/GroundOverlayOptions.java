// Stand-in for the map SDK (com.zenlavik.fnmapkit, a renderer not rebuilt here): what a ground
// overlay is made of (an image laid on the ground, sized in metres and turned by a bearing).
package com.zenlavik.fnmapkit.model;

public class GroundOverlayOptions {
    LatLng position;
    float heightMeters;
    float widthMeters;
    float bearing;
    float anchorU = 0.5f;
    float anchorV = 0.5f;
    BitmapDescriptor image;

    /** Height comes before width, as every caller passes them. */
    public GroundOverlayOptions setPosition(LatLng position, float heightMeters, float widthMeters) {
        this.position = position;
        this.heightMeters = heightMeters;
        this.widthMeters = widthMeters;
        return this;
    }

    /** Degrees clockwise from north, around the anchor. */
    public GroundOverlayOptions setBearing(float bearing) {
        this.bearing = bearing;
        return this;
    }

    /** Fractions of the image's width and height, from its top-left corner. */
    public GroundOverlayOptions setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public GroundOverlayOptions setImage(BitmapDescriptor image) {
        this.image = image;
        return this;
    }
}
