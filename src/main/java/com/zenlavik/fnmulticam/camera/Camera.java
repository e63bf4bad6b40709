/*
 * Defines what the live screen and dialogs need from a camera: readiness checks, state queries,
 * setting writes, capture commands and file listing, plus the settings map the UI reads. Commands
 * return a CommandResult whose success the callers check. LiveFragment casts getView to
 * BaseStatusView, and FileManager expects listFiles to return null when the folder can't be
 * listed.
 */
package com.zenlavik.fnmulticam.camera;

import android.view.View;

import com.zenlavik.fnmulticam.file.FileInfo;
import com.zenlavik.fnmulticam.setting.CameraSetting;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One connected camera. The commands block, so they are called from worker threads; showError
 * reports a failure to the user.
 */
public abstract class Camera {
    public enum CaptureMode {
        MODE_PLAYBACK,
        MODE_VIDEO,
        MODE_VIDEO_TIMELAPSE,
        MODE_PHOTO,
        MODE_PHOTO_TIMELAPSE,
        MODE_PHOTO_SELFTIMER
    }

    public enum CameraType {
        CAMERA_PHONE,
        CAMERA_REMOTE
    }

    /** What the camera reports: its settings by key. */
    public static class Info {
        /**
         * Concurrent because settings are written by commands on worker threads while the UI
         * thread reads them in LiveFragment.
         */
        public final Map<String, CameraSetting> settings = new ConcurrentHashMap<>();
    }

    public CameraType type;
    public final Info info = new Info();

    /** Ready for a command: connected and not waiting for the user. */
    public abstract boolean prepare(boolean showError);

    /** Ready, and switched to the mode. */
    public abstract boolean prepare(boolean showError, CaptureMode mode);

    public abstract boolean isBusy();

    public abstract boolean isLive();

    public abstract boolean isVideoRecording();

    /** The file shown by the thumbnail: the latest one. */
    public abstract FileInfo getSelectedFile();

    /**
     * LiveFragment casts this to BaseStatusView, so implementations must return one.
     */
    public abstract View getView();

    /** Writes the setting; refresh reads the camera's value back afterwards. */
    public abstract CommandResult setSetting(CameraSetting setting, String value, boolean showError, boolean refresh);

    public abstract CommandResult takeShutter(boolean showError);

    public abstract CommandResult startVideoRecording(boolean showError);

    public abstract CommandResult stopVideoRecording(boolean showError);

    public abstract CommandResult startPhotoCapture(boolean showError);

    public abstract CommandResult stopPhotoCapture(boolean showError);

    /**
     * FileManager always passes dir ending in "/" and treats a null result as a folder that can't
     * be listed.
     */
    public abstract ArrayList<FileInfo> listFiles(String dir);

    public abstract void setDownloading(FileInfo file, boolean downloading);
}
