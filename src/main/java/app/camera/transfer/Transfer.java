/*
 * Performs one task's HTTP download on the TransferClient worker thread. run lets the task's
 * listener adjust the task, makes the target directory, and then calls fetch up to retry+1 times
 * while the attempts fail. fetch resumes from the current file length when the task is resumable,
 * then appends or rewrites the file according to the server's answer. It reports DOWNLOADING
 * progress to the client at most every 200 ms. Cancellation is checked between buffer reads
 * through the task's volatile fields.
 */
package app.camera.transfer;

import app.camera.media.DownloadStatus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * One download of a task into its file. A resumable download that finds part of the file already
 * there asks only for the rest (HTTP Range).
 */
public class Transfer {
    public enum Protocol {
        HTTP_DOWNLOAD
    }

    public interface Listener {
        void onPrepare(DownloadTask fileTask, DownloadControl control);
    }

    private static final long PROGRESS_INTERVAL_MS = 200;

    private final TransferClient client;
    private final DownloadTask task;

    Transfer(TransferClient client, DownloadTask task) {
        this.client = client;
        this.task = task;
    }

    /**
     * Runs the download, reporting progress, and returns its final state. A failed attempt is
     * tried again task.retry times.
     */
    DownloadStatus run() {
        if (task.listener != null) {
            // onPrepare comes before any file work, so a listener that marks DOWNLOAD_CANNOT_STOP
            // covers the whole download.
            task.listener.onPrepare(task, new DownloadControl(task));
        }
        // A file with no parent path skips this check; when mkdirs fails on a missing directory,
        // the task ends without any request.
        if (task.file.getParentFile() != null && !task.file.getParentFile().isDirectory() && !task.file.getParentFile().mkdirs()) {
            return DownloadStatus.DOWNLOAD_FILE_CREATE_FAIL;
        }
        DownloadStatus status = DownloadStatus.DOWNLOAD_FAIL;
        // Only DOWNLOAD_FAIL is retried; e.g. retry 2 gives at most three fetches, while
        // not-found, cancel or file errors stop at once.
        for (int attempt = 0; attempt <= task.retry && status == DownloadStatus.DOWNLOAD_FAIL; attempt++) {
            try {
                status = fetch();
            } catch (IOException e) {
                status = DownloadStatus.DOWNLOAD_FAIL;
            }
        }
        // A non-resumable partial file is removed, while a resumable one is kept so that a later
        // request can continue from its length.
        if (status != DownloadStatus.DOWNLOADED && !task.resumable) {
            task.file.delete();
        }
        return status;
    }

    private DownloadStatus fetch() throws IOException {
        // Counts the bytes already on disk; this is 0 when the task is not resumable or the file
        // is absent, and then a plain request is sent.
        long done = task.resumable && task.file.isFile() ? task.file.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) task.url.openConnection();
        connection.setConnectTimeout(task.timeout);
        connection.setReadTimeout(task.timeout);
        if (done > 0) {
            connection.setRequestProperty("Range", "bytes=" + done + "-");
        }
        try {
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                return DownloadStatus.DOWNLOAD_SOURCE_NOT_FOUND;
            } else if (code == HttpURLConnection.HTTP_OK) {
                // A 200 answer means the server ignored the Range and sends the whole file, so
                // writing restarts at offset 0 instead of appending.
                done = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                return DownloadStatus.DOWNLOAD_FAIL;
            }
            long length = connection.getContentLengthLong();
            // An unknown length gives total -1; with 206 the total adds the bytes kept, e.g. 1000
            // on disk plus 500 sent gives 1500.
            long total = length < 0 ? -1 : done + length;
            OutputStream out;
            try {
                // Appends only when resuming; otherwise the file is truncated.
                out = new FileOutputStream(task.file, done > 0);
            } catch (IOException e) {
                return DownloadStatus.DOWNLOAD_FILE_CREATE_FAIL;
            }
            try (InputStream in = connection.getInputStream(); OutputStream o = out) {
                byte[] buffer = new byte[8192];
                long reported = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // A cancel takes effect at the next buffer, and try-with-resources still
                    // closes both streams while finally disconnects.
                    if (task.cancelled && task.status != DownloadStatus.DOWNLOAD_CANNOT_STOP) {
                        return DownloadStatus.DOWNLOAD_CANCEL;
                    }
                    o.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    // reported starts at 0, so the first buffer always reports; later buffers
                    // report only after 200 ms have passed.
                    if (now - reported >= PROGRESS_INTERVAL_MS) {
                        reported = now;
                        client.report(task, done, total, DownloadStatus.DOWNLOADING);
                    }
                }
            }
            return DownloadStatus.DOWNLOADED;
        } finally {
            connection.disconnect();
        }
    }
}
