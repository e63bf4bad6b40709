/*
 * Callback interface that a camera client calls into; file and thumbnail progress carry the app's
 * owner object as target, and thumbnails also carry their size.
 */
package app.camera.media;

import java.io.File;
import java.util.HashMap;

/**
 * What a camera client reports to the app: download progress, camera events and a reset of the
 * connection.
 */
public interface MediaListener {

    void onFileProgress(Object target, File file, String remotePath, long current, long total, Object extra, DownloadStatus status);

    void onThumbProgress(Object target, File file, String remotePath, long current, long total, Object extra, int thumbSize, DownloadStatus status);

    void onEvent(int event, HashMap<String, Object> result);

    void onReset();
}
