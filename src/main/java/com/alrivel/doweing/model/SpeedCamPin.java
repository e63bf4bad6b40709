/*
 * Holds a speed camera pin's settings and turns them into labels and a map sector. readDetail
 * reads them from the detail JSON, and buildDetail writes them back under the same keys. A value's
 * position in TYPES or ALTITUDES is also its index into the matching string-array resource, so
 * each array's order must match its resource.
 */
package com.alrivel.doweing.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.px.gx2.R;

/**
 * A speed camera: its kind, warning range (metres), altitude, speed limit (km/h) and the direction
 * it watches ("none" = every direction, else degrees clockwise from north).
 */
public class SpeedCamPin extends Pin {

    public static final String[] TYPES = {"fixed", "mobile", "average", "red_light"};
    public static final int[] SPEED_LIMITS = {40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180};
    public static final int[] RANGES = {60, 80, 100, 120, 140, 160, 180, 200, 220, 240, 260, 280, 300};
    public static final String[] ALTITUDES = {"ground", "elevated", "underground"};

    String cameraType = TYPES[0];
    int range;
    String altitude = ALTITUDES[0];
    String angle = "none";
    int speedLimit;

    SpeedCamPin() {
        pinType = Constants.PinType.SPEED_CAM;
    }

    public static String buildDetail(String type, int range, String altitude, String angle, int speedLimit) {
        try {
            return new JSONObject().put("type", type).put("range", range).put("altitude", altitude)
                    .put("angle", angle).put("speedLimit", speedLimit).toString();
        } catch (JSONException e) {
            // put only throws for a null key or a non-finite number, and these arguments can give
            // neither, so the exception is treated as impossible.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The watched sector as [start, sweep] in degrees: a quarter circle centred on the angle, or
     * the whole circle for "none".
     */
    public static float[] parseAngle(String angle) {
        if (angle == null || angle.equals("none")) {
            return new float[] {0, 360};
        }
        // For example, "90" gives [45, 90], a sector from 45 to 135 degrees. An angle that is not
        // a whole number throws NumberFormatException.
        return new float[] {Integer.parseInt(angle) - 45, 90};
    }

    @Override
    void readDetail(JSONObject detail) {
        cameraType = detail.optString("type", TYPES[0]);
        // When a key is absent, range defaults to the largest value, 300, and the speed limit
        // defaults to SPEED_LIMITS[8], which is 120.
        range = detail.optInt("range", RANGES[RANGES.length - 1]);
        altitude = detail.optString("altitude", ALTITUDES[0]);
        angle = detail.optString("angle", "none");
        speedLimit = detail.optInt("speedLimit", SPEED_LIMITS[8]);
    }

    /**
     * The user's words for a camera type or an altitude value; other values as they are.
     */
    public static String getLabel(Context context, String value) {
        // Type values are checked before altitudes, so a value found in both arrays would get the
        // type label.
        int index = java.util.Arrays.asList(TYPES).indexOf(value);
        if (index >= 0) {
            return context.getResources().getStringArray(R.array.speed_cam_type)[index];
        }
        index = java.util.Arrays.asList(ALTITUDES).indexOf(value);
        if (index >= 0) {
            return context.getResources().getStringArray(R.array.speed_cam_altitude)[index];
        }
        return value;
    }

    /** A warning range in metres as text. */
    public static String getLabel(Context context, int range) {
        // The range is passed as the format argument of the speed_cam_label_range string.
        return context.getString(R.string.speed_cam_label_range, range);
    }

    public String getCameraType() {
        return cameraType;
    }

    public int getRange() {
        return range;
    }

    public String getAltitude() {
        return altitude;
    }

    public String getAngle() {
        return angle;
    }

    public int getSpeedLimit() {
        return speedLimit;
    }
}
