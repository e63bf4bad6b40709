/*
 * Shared by Transfer, TransferClient and MediaListener; DOWNLOADING marks progress reports, and
 * DOWNLOAD_CANNOT_STOP is a task flag, not an outcome.
 */
package app.camera.media;

/**
 * State of a file or thumbnail download, reported with its progress.
 */
public enum DownloadStatus {
    DOWNLOADING,
    DOWNLOADED,
    DOWNLOAD_FAIL,
    DOWNLOAD_CANCEL,
    DOWNLOAD_NOT_SUPPORT,
    DOWNLOAD_FILE_CREATE_FAIL,
    DOWNLOAD_SOURCE_NOT_FOUND,
    DOWNLOAD_CANNOT_STOP
}
