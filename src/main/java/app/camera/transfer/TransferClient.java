/*
 * Schedules downloads in a waiting list ordered by priority. A single daemon worker thread takes
 * the tasks one by one and runs a Transfer for each. Cancelled tasks move to a stopped list, from
 * which request can revive them. All list and running-task changes happen under the object's lock,
 * while the download itself and most status callbacks run outside it. The worker starts when a
 * task is placed and ends when the list is empty, clearing worker so that the next place starts a
 * new one.
 */
package app.camera.transfer;

import android.content.Context;

import app.camera.media.DownloadStatus;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A download queue run by one worker thread, one task at a time. Stopped (cancelled) tasks are
 * kept, so that request can start them again; a resumable one then goes on where it stopped.
 * Status reports come on the worker thread.
 */
public class TransferClient {

    public interface TransferCallback {
        void onTransferStatus(TransferClient transfer, DownloadTask fileTask, long current, long total, DownloadStatus status);
    }

    private final TransferCallback callback;
    private final LinkedList<DownloadTask> waiting = new LinkedList<>();
    private final ArrayList<DownloadTask> stopped = new ArrayList<>();
    /**
     * The task the worker is on, or null; enqueue and cancelTask read it to reach an active
     * download.
     */
    private DownloadTask running;
    /**
     * Non-null while a worker thread runs; that thread clears it under the lock just before it
     * exits.
     */
    private Thread worker;

    public TransferClient(Context context, TransferCallback callback) {
        this.callback = callback;
    }

    /**
     * Adds a download. queue true puts it in line by priority (a file's priority; thumbnails take
     * the int as their size), false makes it the next one to run.
     */
    public synchronized DownloadTask enqueue(DownloadTask.MediaType mediaType, Object owner, File file, String remotePath, boolean queue, int priority, URL url, int retry, boolean resumable, int timeout, Transfer.Listener listener) {
        DownloadTask task = new DownloadTask(mediaType, owner, file, remotePath);
        // Thumbnails store the int as their size and keep priority 0, so queue true puts them
        // behind every waiting task of priority 0 or more.
        if (mediaType == DownloadTask.MediaType.MEDIA_TYPE_THUMB) {
            task.thumbSize = priority;
        } else {
            task.priority = priority;
        }
        task.url = url;
        task.retry = retry;
        task.resumable = resumable;
        task.timeout = timeout;
        task.listener = listener;
        // A second request for the file already downloading returns the running task, and the task
        // built above is dropped; if the running task was cancelled, the new task is queued
        // instead.
        if (running != null && file.equals(running.file) && !running.cancelled) {
            return running;
        }
        // Older waiting or stopped tasks for the same local file are dropped, so the new task
        // takes their place.
        remove(waiting, null, file, null);
        remove(stopped, null, file, null);
        place(task, queue);
        return task;
    }

    /**
     * With no protocol, owner and path: stops everything and forgets the tasks. Otherwise moves
     * the tasks of this owner and path (a local path if byLocalPath, else a remote one) to the
     * end of the queue (queue true) or to its front; with a protocol, stopped tasks are started
     * again too.
     */
    public synchronized boolean request(Transfer.Protocol protocol, Object owner, String path, boolean queue, boolean byLocalPath) {
        // All-null arguments mean a full reset; the running task is only flagged, so its Transfer
        // ends at the next buffer and work then adds it to stopped again.
        if (protocol == null && owner == null && path == null) {
            waiting.clear();
            stopped.clear();
            if (running != null && running.status != DownloadStatus.DOWNLOAD_CANNOT_STOP) {
                running.cancelled = true;
            }
            return true;
        }
        String localPath = byLocalPath ? path : null;
        String remotePath = byLocalPath ? null : path;
        // Each match is taken out of waiting; stopped tasks are revived only when a protocol is
        // given.
        ArrayList<DownloadTask> found = remove(waiting, owner, localPath == null ? null : new File(localPath), remotePath);
        if (protocol != null) {
            found.addAll(remove(stopped, owner, localPath == null ? null : new File(localPath), remotePath));
        }
        for (DownloadTask task : found) {
            // Clearing the flag lets a revived task run again; a resumable file keeps its bytes,
            // so fetch asks only for the rest.
            task.cancelled = false;
            // With queue true each task goes after all waiting tasks of equal or higher priority;
            // with false each goes to the front, so the last task found ends up first.
            place(task, queue);
        }
        // Returns false when nothing matched.
        return !found.isEmpty();
    }

    /**
     * Stops the matching tasks, reporting DOWNLOAD_CANCEL. A running download marked
     * DOWNLOAD_CANNOT_STOP goes on. Returns whether a task was stopped.
     */
    public boolean cancelTask(Object owner, File file, String path) {
        ArrayList<DownloadTask> found;
        boolean stoppedRunning = false;
        // The lists change under the lock, but the reports are sent after it is released, so the
        // callback does not run while other threads are kept off the lists.
        synchronized (this) {
            found = remove(waiting, owner, file, path);
            stopped.addAll(found);
            // The running task is only flagged; its DOWNLOAD_CANCEL report comes later from the
            // worker, once fetch sees the flag, and work then adds it to stopped.
            if (running != null && running.matches(owner, file, path) && running.status != DownloadStatus.DOWNLOAD_CANNOT_STOP) {
                running.cancelled = true;
                stoppedRunning = true;
            }
        }
        for (DownloadTask task : found) {
            // Waiting tasks are reported with current 0 and total -1, whatever is already on disk.
            report(task, 0, -1, DownloadStatus.DOWNLOAD_CANCEL);
        }
        return stoppedRunning || !found.isEmpty();
    }

    void report(DownloadTask task, long current, long total, DownloadStatus status) {
        callback.onTransferStatus(this, task, current, total, status);
    }

    private void place(DownloadTask task, boolean inLine) {
        int index = 0;
        if (inLine) {
            // Walks past tasks of equal or higher priority; e.g. with priorities [5,3,3,1], a new
            // 3 gets index 3, just before the 1.
            while (index < waiting.size() && waiting.get(index).priority >= task.priority) {
                index++;
            }
        }
        waiting.add(index, task);
        // Allows only one worker at a time: callers hold the lock here, and work holds the same
        // lock when it sets worker to null.
        if (worker == null) {
            worker = new Thread(this::work, "TransferClient");
            // Daemon, so a pending download does not keep the process alive.
            worker.setDaemon(true);
            worker.start();
        }
    }

    private static ArrayList<DownloadTask> remove(List<DownloadTask> tasks, Object owner, File file, String path) {
        ArrayList<DownloadTask> found = new ArrayList<>();
        for (DownloadTask task : tasks) {
            if (task.matches(owner, file, path)) {
                found.add(task);
            }
        }
        // Removing after the loop avoids changing the list while it is being iterated.
        tasks.removeAll(found);
        return found;
    }

    private void work() {
        while (true) {
            DownloadTask task;
            synchronized (this) {
                // Taking the task and setting running happen in one locked step, so cancelTask
                // always finds the task either in waiting or as running.
                task = waiting.poll();
                running = task;
                if (task == null) {
                    worker = null;
                    return;
                }
            }
            // Runs outside the lock, so enqueue and cancelTask are not blocked during the
            // download.
            DownloadStatus status = new Transfer(this, task).run();
            synchronized (this) {
                running = null;
                // Only cancelled downloads are kept for request to restart; failed and finished
                // ones are forgotten.
                if (status == DownloadStatus.DOWNLOAD_CANCEL) {
                    stopped.add(task);
                }
            }
            // The final report uses the file's size on disk, and a deleted file reads as length 0;
            // total is -1 unless the download finished.
            long length = task.file.length();
            report(task, length, status == DownloadStatus.DOWNLOADED ? length : -1, status);
        }
    }
}
