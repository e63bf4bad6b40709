/*
 * Holds one immutable position sample of a member. A sample can be built from a realtime
 * LocationEvent, an Android Location or a bare LatLng. It reports its map position, and an opacity
 * that fades with its age over a fixed window. Speed is -1 when it is unknown.
 */
package com.alrivel.doweing.model;

import android.location.Location;

import com.zenlavik.fnmapkit.model.LatLng;

import com.zenlavik.fnmapkit.model.LatLng;

import sdk.realtime.client.api.event.LocationEvent;

/**
 * One position sample of a member.
 */
public class MemberLocation {

    private final double latitude;
    private final double longitude;
    private final double altitude;
    private final float speed;
    private final long time;

    /**
     * Package-private, so outside code goes through the fromEvent, fromLocation and fromLatLng
     * factories.
     */
    MemberLocation(double latitude, double longitude, double altitude, float speed, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.speed = speed;
        this.time = time;
    }

    public static MemberLocation fromEvent(LocationEvent event) {
        return new MemberLocation(event.latitude, event.longitude, event.altitude, event.speed, event.time);
    }

    public static MemberLocation fromLocation(Location location) {
        // When Location.hasSpeed is false, -1 is stored, which keeps the "negative when unknown"
        // rule of getSpeed.
        return new MemberLocation(location.getLatitude(), location.getLongitude(), location.getAltitude(),
                location.hasSpeed() ? location.getSpeed() : -1, location.getTime());
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    /**
     * Negative when unknown.
     */
    public float getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }

    /** How long a sample keeps fading on the map. */
    private static final long FADE_MILLIS = 5 * 60 * 1000;

    public static MemberLocation fromLatLng(LatLng position) {
        // No altitude or speed is known, so 0 and -1 are stored. The sample is stamped with the
        // current time, so getAlpha starts near 1.
        return new MemberLocation(position.latitude, position.longitude, 0, -1, System.currentTimeMillis());
    }

    /**
     * Same as getLatLng. A new LatLng is made on every call.
     */
    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }

    /**
     * The marker's opacity for this sample's age: 1 when new, falling to 0 after five minutes,
     * then negative (the fade is over).
     */
    public float getAlpha() {
        // The age is measured from the stored time against the wall clock in milliseconds.
        long age = System.currentTimeMillis() - time;
        // FADE_MILLIS is 300000. At an age of 60000 the alpha is 1 - 0.2 = 0.8; at 300000 or more
        // it is -1. A time in the future gives a negative age and an alpha above 1.
        return age >= FADE_MILLIS ? -1f : 1f - (float) age / FADE_MILLIS;
    }
}
