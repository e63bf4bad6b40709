/*
 * Receives the recording's elapsed seconds, and each new place with its speed and elapsed seconds.
 */
package com.alrivel.doweing.manager.record;

import com.alrivel.doweing.model.MemberLocation;

/**
 * Told by the track recorder of the recording's time (every second) and of each new place.
 */
public interface DisplayRecord {
    void onTimeUpdate(long seconds);

    void onLocationUpdate(MemberLocation place, float speed, long seconds);
}
