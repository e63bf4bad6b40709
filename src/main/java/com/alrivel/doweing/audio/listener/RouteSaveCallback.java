/*
 * Receives a finished TrackRecorder track; speed is 0 when duration is 0.
 */
package com.alrivel.doweing.audio.listener;

import com.zenlavik.fnmapkit.model.LatLng;

import java.util.ArrayList;

/**
 * The finished track: its points, length in metres, average speed in m/s and duration in seconds.
 */
public interface RouteSaveCallback {
    void onRouteSaved(ArrayList<LatLng> points, double distance, float speed, long duration);
}
