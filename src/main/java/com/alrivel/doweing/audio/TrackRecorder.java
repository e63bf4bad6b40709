/*
 * Records one track while driven by SettingsStore. A self-rescheduling Runnable on the main looper
 * fires every second while recording. When not paused, it adds a second and pulls the last known
 * location from LocationTracker. A new point is kept only when time or coordinates differ from the
 * previous fix, and then the running distance is extended and listeners hear the point. finish
 * hands the collected points, length, average speed and duration to a RouteSaveCallback and resets
 * everything.
 */
package com.alrivel.doweing.audio;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.alrivel.doweing.audio.listener.RouteSaveCallback;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.manager.record.DisplayRecord;
import com.alrivel.doweing.model.MemberLocation;
import com.zenlavik.fnmapkit.model.LatLng;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records one track for SettingsStore: once a second, while started and not paused, it counts the
 * time and takes the device's location when it has changed, and tells its listeners.
 */
class TrackRecorder {

    private final Handler handler = new Handler(Looper.getMainLooper());
    final CopyOnWriteArrayList<DisplayRecord> listeners = new CopyOnWriteArrayList<>();
    private final ArrayList<LatLng> points = new ArrayList<>();
    private Location last;
    private double distance;
    private long seconds;
    private boolean recording;
    private boolean paused;
    long groupId;

    /**
     * The tick keeps rescheduling while paused, so resume needs no new post. It stops only when
     * recording goes false or cancel removes it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            if (!paused) {
                seconds++;
                for (DisplayRecord listener : listeners) {
                    listener.onTimeUpdate(seconds);
                }
                Location location = LocationTracker.getInstance().getLastLocation();
                // A fix counts as new if its timestamp or either coordinate changed, so a repeated
                // read of the same cached location is not added twice.
                if (location != null && (last == null || location.getTime() != last.getTime()
                        || location.getLatitude() != last.getLatitude() || location.getLongitude() != last.getLongitude())) {
                    if (last != null) {
                        // distanceTo gives metres along the earth's surface between the previous
                        // fix and this one; the first fix adds nothing.
                        distance += last.distanceTo(location);
                    }
                    last = location;
                    points.add(new LatLng(location.getLatitude(), location.getLongitude()));
                    float speed = location.hasSpeed() ? location.getSpeed() : 0;
                    for (DisplayRecord listener : listeners) {
                        listener.onLocationUpdate(MemberLocation.fromLocation(location), speed, seconds);
                    }
                }
            }
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * cancel first clears any earlier track and removes a pending tick, so two starts never run
     * two ticks.
     */
    void start(long groupId) {
        cancel();
        this.groupId = groupId;
        recording = true;
        // The first tick comes a second later, so seconds reads 1 at the first update; paused
        // seconds are never counted.
        handler.postDelayed(tick, 1000);
    }

    void pause() {
        paused = true;
    }

    void resume() {
        paused = false;
    }

    void cancel() {
        recording = false;
        paused = false;
        handler.removeCallbacks(tick);
        points.clear();
        last = null;
        distance = 0;
        seconds = 0;
    }

    /**
     * The values are copied before cancel clears them. The average is length over counted seconds,
     * for example 120 m over 60 s gives 2.0; with zero seconds it is 0 instead of a division by
     * zero.
     */
    void finish(RouteSaveCallback callback) {
        ArrayList<LatLng> track = new ArrayList<>(points);
        double length = distance;
        long duration = seconds;
        cancel();
        callback.onRouteSaved(track, length, duration > 0 ? (float) (length / duration) : 0f, duration);
    }
}
