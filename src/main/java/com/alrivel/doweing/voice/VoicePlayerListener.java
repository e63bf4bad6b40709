/*
 * Callbacks for one playback: start, then progress each second, then one of stop, complete or
 * error. An error can come without any start.
 */
package com.alrivel.doweing.voice;

/**
 * Player events of {@link GroupFileManager}; progress is in whole seconds.
 */
public interface VoicePlayerListener {
    void onPlayProgress(int currentPosition);

    void onPlayStart(GroupFileManager manager);

    void onPlayStop(GroupFileManager manager);

    void onPlayComplete(GroupFileManager manager);

    void onPlayError(GroupFileManager manager);
}
