/*
 * Holds an audio-guide pin's settings (a range, a resource type and a text to speak), which travel
 * as one JSON detail string: buildDetail writes it and readDetail reads it back with defaults.
 */
package com.alrivel.doweing.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.px.gx2.R;

/**
 * A pin that plays its audio (a file, a recording or text spoken aloud) to members who come within
 * its range (metres).
 */
public class AudioGuidePin extends Pin {

    public static final int[] RANGES = {50, 100, 200, 300, 500, 1000};
    public static final String[] RESOURCE_TYPES = {"file", "record", "tts"};

    /**
     * Stays 0 until readDetail runs; after that it is the stored value or RANGES[0].
     */
    int range;
    String resourceType = RESOURCE_TYPES[0];
    String ttsText = "";

    AudioGuidePin() {
        pinType = Constants.PinType.AUDIO_GUIDE;
    }

    public static String buildDetail(int range, String resourceType, String ttsText) {
        try {
            return new JSONObject().put("range", range).put("resourceType", resourceType).put("ttsText", ttsText).toString();
        } catch (JSONException e) {
            // The keys are fixed and the values are an int and strings, so this is not expected;
            // it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    void readDetail(JSONObject detail) {
        // Missing keys fall back to the first range (50), the first type ("file") and an empty
        // text.
        range = detail.optInt("range", RANGES[0]);
        resourceType = detail.optString("resourceType", RESOURCE_TYPES[0]);
        ttsText = detail.optString("ttsText", "");
    }

    public int getRange() {
        return range;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getTtsText() {
        return ttsText;
    }

    /**
     * The user's words for a resource type (file, record, tts).
     */
    public static String getResourceLabel(Context context, String resourceType) {
        // The string array must list labels in the same order as RESOURCE_TYPES: "tts" is index 2,
        // so it takes the third label; an unknown type is returned unchanged.
        int index = java.util.Arrays.asList(RESOURCE_TYPES).indexOf(resourceType);
        return index >= 0 ? context.getResources().getStringArray(R.array.audio_guide_resource_type)[index] : resourceType;
    }
}
