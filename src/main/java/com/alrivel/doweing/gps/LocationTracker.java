/*
 * Keeps one shared listener that reads the last fix from the system LocationManager and, between
 * start and stop, hands each GPS update to Tracker.update. It stores no location itself:
 * getLastLocation asks the system on every call, and the manager is looked up from the application
 * context each time, so no Activity is held.
 */
package com.alrivel.doweing.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.alrivel.doweing.model.BaseManager;
import com.alrivel.doweing.model.Tracker;

/**
 * The device's last known location, from GPS first, then from the network; while started, each
 * new GPS location goes to Tracker.
 */
public class LocationTracker implements LocationListener {

    private static LocationTracker instance;

    public static synchronized LocationTracker getInstance() {
        // Created lazily; synchronized so two threads cannot each create one.
        if (instance == null) {
            instance = new LocationTracker();
        }
        return instance;
    }

    /** Null when no provider has a fix or the location permission is missing. */
    public Location getLastLocation() {
        LocationManager manager = manager();
        try {
            // GPS is preferred; the network fix is used only when GPS has none.
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (SecurityException e) {
            return null;
        }
    }

    /** Replaces an earlier start; without the location permission nothing is started. */
    public void start() {
        try {
            // Asks for GPS updates at most every 1000 ms with no minimum distance, delivered to
            // onLocationChanged.
            manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this);
        } catch (SecurityException e) {
        }
    }

    public void stop() {
        // Removes every request made with this listener; calling it without start has nothing to
        // remove.
        manager().removeUpdates(this);
    }

    private static LocationManager manager() {
        return (LocationManager) BaseManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onLocationChanged(Location location) {
        Tracker.update(location);
    }

    // Called before API 30, where they have no default body
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
