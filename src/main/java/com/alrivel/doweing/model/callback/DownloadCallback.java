/*
 * Reports a transfer as percentages through onProgress, then an onComplete with the error (or
 * null) and both ends of the transfer.
 */
package com.alrivel.doweing.model.callback;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.model.Attachment;

import java.io.File;

/**
 * Progress (0 to 100) and the end of a file transfer: the local file and the attachment on the
 * server.
 */
public interface DownloadCallback {
    void onProgress(int percent);

    void onComplete(ApiError error, File source, Attachment remote);
}
