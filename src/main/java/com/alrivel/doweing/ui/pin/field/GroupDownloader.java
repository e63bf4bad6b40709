/*
 * Mutable state for the voice row; ItemAdapter reads these flags to choose the button label, the
 * seconds shown and whether delete appears.
 */
package com.alrivel.doweing.ui.pin.field;

import com.alrivel.doweing.model.Attachment;

/**
 * State of the voice row of the pin form: recording (downloading) or playing, seconds recorded
 * (progress) and seconds of the running take or playback (lastProgress), the voice file itself,
 * and whether a stop drops the take (cancelled).
 */
public class GroupDownloader {
    public boolean cancelled;
    public boolean downloading;
    public boolean playing;
    public int progress;
    public int lastProgress;
    /**
     * Null means there is no voice file yet, which makes the button record.
     */
    public Attachment currentMedia;

    public GroupDownloader(Attachment currentMedia) {
        this.currentMedia = currentMedia;
    }
}
