package com.zenlavik.fnmulticam.track;

import d.g.e.k.GpsData;

import java.util.ArrayList;

/**
 * The GPS track the phone logged, by time.
 */
public interface TrackManager {
    /**
     * The fixes from fromMs to toMs (inclusive) for the recording at path; positionShift moves
     * each fix to the next one's position (the phone's fix lags the camera's picture by one).
     */
    ArrayList<GpsData> getTrack(String path, long fromMs, long toMs, boolean positionShift);
}
