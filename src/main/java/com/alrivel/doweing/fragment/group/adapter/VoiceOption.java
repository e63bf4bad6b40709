/*
 * Holds a fixed duration and a selection flag that VoiceSettingsAdapter, in the same package, sets
 * directly when a row is tapped.
 */
package com.alrivel.doweing.fragment.group.adapter;

/**
 * One voice-message length (seconds) of the voice settings list.
 */
public class VoiceOption {
    private final int duration;
    boolean selected;

    public VoiceOption(int duration, boolean selected) {
        this.duration = duration;
        this.selected = selected;
    }

    public int getDuration() {
        return duration;
    }
}
