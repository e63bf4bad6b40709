/*
 * Lets a Transfer.Listener mark a task in onPrepare, before any bytes are fetched, by writing the
 * task's shared status field.
 */
package app.camera.transfer;

import app.camera.media.DownloadStatus;

/**
 * Handle on a download that is about to start.
 */
public class DownloadControl {
    private final DownloadTask task;

    DownloadControl(DownloadTask task) {
        this.task = task;
    }

    public void setStatus(DownloadStatus status) {
        task.status = status;
    }
}
