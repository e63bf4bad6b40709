package com.alrivel.doweing.model;

import android.location.Location;

import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.gps.LocationTracker;

/**
 * Sends the device's last location to every group the user is sharing the location with.
 */
public class Tracker {

    public static void update() {
        Long userId = SessionManager.getInstance().getCurrentUserId();
        Location location = LocationTracker.getInstance().getLastLocation();
        if (userId == null || location == null) {
            return;
        }
        MemberLocation memberLocation = MemberLocation.fromLocation(location);
        for (Long groupId : SettingsStore.getInstance().getSharingGroupIds()) {
            RealtimeManager.getInstance().setUserStateAsync(userId, groupId, memberLocation);
        }
    }
}
