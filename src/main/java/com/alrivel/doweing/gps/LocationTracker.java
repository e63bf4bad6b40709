package com.alrivel.doweing.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alrivel.doweing.model.BaseManager;

/**
 * The device's last known location, from GPS first, then from the network.
 */
public class LocationTracker {

    private static LocationTracker instance;

    public static synchronized LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
        }
        return instance;
    }

    /** Null when no provider has a fix or the location permission is missing. */
    public Location getLastLocation() {
        LocationManager manager = (LocationManager) BaseManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (SecurityException e) {
            return null;
        }
    }
}
