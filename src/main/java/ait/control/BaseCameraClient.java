/*
 * Defines the camera client the app talks to. create always builds an AitCameraClient and hands it
 * the media listener, and buildResult shapes every answer as a map keyed by errorCode. Each public
 * job forwards to its protected counterpart with DEFAULT_TIMEOUT, so a subclass only implements
 * the protected set. Downloads are steered through setDownloading, which maps to download or
 * cancelDownload. Camera events are acknowledged through commandDone, which forwards to
 * onCommandDone.
 */
package ait.control;

import android.content.Context;

import app.camera.media.MediaListener;
import app.net.Tracker;

import java.io.File;
import java.util.HashMap;

/**
 * Base of the camera clients. Every job answers a result map: "errorCode" (0 = ok) and the
 * job's values, usually "type" and "param". The jobs block, so they are called from worker
 * threads. The chip clients implement the protected jobs, which take a timeout in ms (-1 = 10 s);
 * the app calls the public ones, which use the default timeout.
 */
public abstract class BaseCameraClient {
    /**
     * Every public wrapper below passes this value, so changing it changes the wait of all
     * app-facing jobs at once.
     */
    private static final int DEFAULT_TIMEOUT = -1;

    /**
     * The client for the camera described by connection; it reports to listener. Connect it with
     * connect(connection.address, null, true, timeout).
     */
    public static BaseCameraClient create(Context context, ConnectionInfo connection, MediaListener listener) {
        // Every line this client logs through its LogSession carries the tag FNAitControl, and the
        // session writes nothing until it is enabled.
        BaseCameraClient client = new AitCameraClient(context, connection, new Tracker.LogSession("FNAitControl"));
        // The listener is set before the client is returned, so it is in place before any job the
        // caller runs can report progress or events.
        client.setMediaListener(listener);
        return client;
    }

    /**
     * The result map: errorCode, then the keys and values given in pairs.
     */
    protected HashMap<String, Object> buildResult(int errorCode, Object... keyValues) {
        HashMap<String, Object> result = new HashMap<>();
        // errorCode is put first, so a key "errorCode" among the pairs overwrites it.
        result.put("errorCode", errorCode);
        // Reads keyValues in pairs, and an odd trailing key has no value and is dropped; e.g. (0,
        // "type", "a", "param") gives {errorCode=0, type=a}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // The cast means every even position must hold a String, or a ClassCastException is
            // thrown.
            result.put((String) keyValues[i], keyValues[i + 1]);
        }
        return result;
    }

    /**
     * Public and abstract, so the caller passes its own timeout here, unlike the jobs that have
     * wrappers.
     */
    public abstract HashMap<String, Object> connect(String host, byte[] key, boolean wifi, int timeout);

    public abstract HashMap<String, Object> disconnect(int timeout);

    protected abstract void setMediaListener(MediaListener listener);

    /**
     * setDownloading calls this with queue false, to make the download at localPath the next to
     * run.
     */
    protected abstract void download(String localPath, boolean queue, int timeout);

    protected abstract boolean cancelDownload(String localPath);

    protected abstract void downloadThumb(Object owner, File file, String remotePath, boolean queue, int thumbSize, int timeout);

    protected abstract void downloadFile(Object owner, File file, String remotePath, boolean queue, int priority, boolean resumable, int timeout);

    protected abstract HashMap<String, Object> getSetting(String key, int timeout);

    protected abstract HashMap<String, Object> setValue(String key, String value, int timeout);

    protected abstract HashMap<String, Object> listFiles(String root, int timeout);

    protected abstract HashMap<String, Object> deleteFile(String remotePath, int timeout);

    protected abstract HashMap<String, Object> startRecord(int timeout);

    protected abstract HashMap<String, Object> stopRecord(int timeout);

    protected abstract HashMap<String, Object> getRecordTime(int timeout);

    /**
     * Takes a stream number instead of a timeout; the public getStreamUrl() always asks for stream
     * 0.
     */
    protected abstract HashMap<String, Object> getStreamUrl(int streamId);

    protected abstract HashMap<String, Object> getDeviceState(int timeout);

    protected abstract HashMap<String, Object> getFileUrl(String remotePath, String size, int timeout);

    protected abstract HashMap<String, Object> unlockFile(String remotePath, int timeout);

    protected abstract HashMap<String, Object> capturePhoto(int timeout);

    protected abstract void queueThumb(String remotePath, int timeout);

    protected abstract HashMap<String, Object> getStatusInfo(int timeout);

    /**
     * Reached through commandDone once the app has handled an event command.
     */
    protected abstract void onCommandDone(int command);

    protected abstract HashMap<String, Object> getCapability(int timeout);

    protected abstract HashMap<String, Object> getPowerState(int timeout);

    protected abstract HashMap<String, Object> getSignalLevel(int timeout);

    protected abstract HashMap<String, Object> parseBytes(byte[] cmd, int timeout);

    protected abstract HashMap<String, Object> getSettingInfo(String key, int timeout);

    public HashMap<String, Object> getSetting(String key) {
        return getSetting(key, DEFAULT_TIMEOUT);
    }

    public HashMap<String, Object> setValue(String key, String value) {
        return setValue(key, value, DEFAULT_TIMEOUT);
    }

    public HashMap<String, Object> getSettingInfo(String key) {
        return getSettingInfo(key, DEFAULT_TIMEOUT);
    }

    public HashMap<String, Object> startRecord() {
        return startRecord(DEFAULT_TIMEOUT);
    }

    public HashMap<String, Object> stopRecord() {
        return stopRecord(DEFAULT_TIMEOUT);
    }

    public HashMap<String, Object> getRecordTime() {
        return getRecordTime(DEFAULT_TIMEOUT);
    }

    public HashMap<String, Object> capturePhoto() {
        return capturePhoto(DEFAULT_TIMEOUT);
    }

    public HashMap<String, Object> listFiles(String root) {
        return listFiles(root, DEFAULT_TIMEOUT);
    }

    public HashMap<String, Object> deleteFile(String remotePath) {
        return deleteFile(remotePath, DEFAULT_TIMEOUT);
    }

    public void downloadFile(Object owner, File file, String remotePath, boolean queue, int priority, boolean resumable) {
        downloadFile(owner, file, remotePath, queue, priority, resumable, DEFAULT_TIMEOUT);
    }

    public void downloadThumb(Object owner, File file, String remotePath, boolean queue, int thumbSize) {
        downloadThumb(owner, file, remotePath, queue, thumbSize, DEFAULT_TIMEOUT);
    }

    /**
     * Goes on with (true, as the next download) or stops (false) the download into localPath.
     */
    public void setDownloading(String localPath, boolean downloading) {
        if (downloading) {
            download(localPath, false, DEFAULT_TIMEOUT);
        } else {
            // The boolean answer of cancelDownload is dropped, so the caller cannot tell whether
            // anything was stopped.
            cancelDownload(localPath);
        }
    }

    public HashMap<String, Object> getFileUrl(String remotePath, String size) {
        return getFileUrl(remotePath, size, DEFAULT_TIMEOUT);
    }

    public HashMap<String, Object> getStreamUrl() {
        // Stream 0 is the only stream reachable through the public methods, and no timeout is
        // passed here.
        return getStreamUrl(0);
    }

    /**
     * The app has done what camera event command (34 or 59) asked for; the client goes on.
     */
    public void commandDone(int command) {
        onCommandDone(command);
    }

    public HashMap<String, Object> parseBytes(byte[] cmd) {
        // Hands raw command bytes to the client for parsing, with the default timeout.
        return parseBytes(cmd, DEFAULT_TIMEOUT);
    }
}
