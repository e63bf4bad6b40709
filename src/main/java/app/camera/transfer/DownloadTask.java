/*
 * Carries one download's parameters from TransferClient, which fills the package-private fields in
 * enqueue, to Transfer, which reads them. cancelled and status are volatile because cancels come
 * from the app's threads while the worker's copy loop checks them.
 */
package app.camera.transfer;

import app.camera.media.DownloadStatus;

import java.io.File;
import java.net.URL;

/**
 * One file or thumbnail download: what is fetched (url, remotePath), where to (file), and for
 * whom (target, the owner given by the app).
 */
public class DownloadTask {
    public enum MediaType {
        MEDIA_TYPE_FILE,
        MEDIA_TYPE_THUMB
    }

    public final MediaType mediaType;
    public final Object target;
    public final File file;
    public final String remotePath;
    public Object extra;
    /**
     * Set for thumbnails from the priority argument of enqueue; files leave it at 0.
     */
    public int thumbSize;

    URL url;
    /**
     * Ordering key in the waiting list; thumbnails keep 0.
     */
    int priority;
    /**
     * Extra attempts after a first failed one; 0 means a single try.
     */
    int retry;
    boolean resumable;
    int timeout;
    Transfer.Listener listener;
    /**
     * Set through DownloadControl; DOWNLOAD_CANNOT_STOP makes a running download ignore cancels.
     */
    volatile DownloadStatus status;
    volatile boolean cancelled;

    public DownloadTask(MediaType mediaType, Object owner, File file, String remotePath) {
        this.mediaType = mediaType;
        this.target = owner;
        this.file = file;
        this.remotePath = remotePath;
    }

    /**
     * Null arguments are wildcards, owner is compared by identity, and path matches either the
     * remote path or the local file's path; e.g. matches(null, null, "/sdcard/a.mp4") hits a task
     * whose file is /sdcard/a.mp4.
     */
    boolean matches(Object owner, File file, String path) {
        return (owner == null || owner == target) && (file == null || file.equals(this.file))
                && (path == null || path.equals(remotePath) || (this.file != null && path.equals(this.file.getPath())));
    }
}
