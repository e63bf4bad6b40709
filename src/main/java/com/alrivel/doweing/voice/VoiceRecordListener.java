/*
 * Callbacks for one recording: start or fail, then progress each second. It then ends with finish
 * at the time limit or stop through stopRecording, and both pass the recorded file's path.
 */
package com.alrivel.doweing.voice;

/**
 * Recorder events of {@link GroupFileManager}; progress is in whole seconds.
 */
public interface VoiceRecordListener {
    void onRecordProgress(int progress);

    void onRecordStart(GroupFileManager manager);

    /** The recording reached its longest length and was stopped by the recorder itself. */
    void onRecordFinish(GroupFileManager manager, String path);

    void onRecordFail(GroupFileManager manager);

    /** The recording was stopped through {@link GroupFileManager#stopRecording()}. */
    void onRecordStop(GroupFileManager manager, String path);
}
