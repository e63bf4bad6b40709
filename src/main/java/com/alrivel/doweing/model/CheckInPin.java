/*
 * Holds a check-in pin's range and time window, which travel as one JSON detail string written by
 * buildDetail and read back by readDetail.
 */
package com.alrivel.doweing.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pin members check in at, within a range (metres) and an optional time window
 * ("yyyy-MM-dd HH:mm:ss", "" = open).
 */
public class CheckInPin extends Pin {

    public static final int[] RANGES = {50, 100, 200, 300, 500, 1000};

    int range;
    String startTime = "";
    String endTime = "";

    CheckInPin() {
        pinType = Constants.PinType.CHECK_IN;
    }

    public static String buildDetail(int range, String startTime, String endTime) {
        try {
            return new JSONObject().put("range", range).put("startTime", startTime).put("endTime", endTime).toString();
        } catch (JSONException e) {
            // The keys are fixed and the values are an int and strings, so this is not expected;
            // it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    void readDetail(JSONObject detail) {
        // Missing keys give the first range (50) and empty times, which mean an open window.
        range = detail.optInt("range", RANGES[0]);
        startTime = detail.optString("startTime", "");
        endTime = detail.optString("endTime", "");
    }

    public int getRange() {
        return range;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
