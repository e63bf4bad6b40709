/*
 * Pushes the current location through RealtimeManager, first to each sharing group and then as the
 * user's own location.
 */
package com.alrivel.doweing.model;

import android.location.Location;

import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.gps.LocationTracker;

/**
 * Sends the device's location to every group the user is sharing the location with, and hands it
 * to the listeners of the user's groups as the own member's location.
 */
public class Tracker {

    public static void update() {
        update(LocationTracker.getInstance().getLastLocation());
    }

    public static void update(Location location) {
        Long userId = SessionManager.getInstance().getCurrentUserId();
        // Nothing is sent before sign-in or before a first location fix, and the own location is
        // not set either.
        if (userId == null || location == null) {
            return;
        }
        MemberLocation memberLocation = MemberLocation.fromLocation(location);
        for (Long groupId : SettingsStore.getInstance().getSharingGroupIds()) {
            // Called once per sharing group id; with no sharing groups only the own location is
            // set.
            RealtimeManager.getInstance().setUserStateAsync(userId, groupId, memberLocation);
        }
        RealtimeManager.getInstance().setOwnLocation(userId, memberLocation);
    }
}
