/*
 * Turns local files into attachments of the kind their file name suggests, uploads a file and
 * reports the server's attachment, and makes a local copy of a source that may be a local path or
 * a server file. Kind detection and the kind-to-class switch are shared by every path, so a new
 * kind needs an entry in both kindOf and of.
 */
package com.alrivel.doweing.model;

import android.content.Context;
import android.util.Base64;

import com.alrivel.doweing.error.ApiError;

import data.http.api.client.response.ApiResult;

import com.alrivel.doweing.model.callback.DownloadCallback;
import com.alrivel.doweing.model.callback.ResultCallback;

import com.alrivel.doweing.db.AttachmentRecord;

import sdk.api.GroupServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Local files as pictures, videos or audios (told apart by their endings), and their upload to
 * the group server, which gives each file its server path.
 */
public class DrawingFileLoader {

    private static final String[] VIDEO_ENDINGS = {".mp4", ".3gp", ".mkv", ".webm", ".mov"};
    private static final String[] AUDIO_ENDINGS = {".wav", ".mp3", ".m4a", ".aac", ".ogg", ".amr"};

    static String kindOf(File file) {
        // Lowercased with a fixed locale, so "CLIP.MP4" matches ".mp4" whatever the device
        // language.
        String name = file.getName().toLowerCase(Locale.US);
        for (String ending : VIDEO_ENDINGS) {
            if (name.endsWith(ending)) {
                return Video.KIND;
            }
        }
        for (String ending : AUDIO_ENDINGS) {
            if (name.endsWith(ending)) {
                return Audio.KIND;
            }
        }
        // Anything else, including a name with no ending, is treated as a picture.
        return Picture.KIND;
    }

    private static Attachment of(String kind, AttachmentRecord record) {
        switch (kind) {
        case Video.KIND:
            return new Video(record);
        case Audio.KIND:
            return new Audio(record);
        // Any kind other than video or audio becomes a picture, matching kindOf's fallback.
        default:
            return new Picture(record);
        }
    }

    public static void load(File[] files, ResultCallback<ArrayList<Attachment>> callback) {
        ArrayList<Attachment> list = new ArrayList<>();
        for (File file : files) {
            String kind = kindOf(file);
            list.add(of(kind, Attachment.fileRecord(kind, file)));
        }
        // Runs synchronously on the caller's thread and always reports a null error.
        callback.onResult(null, list);
    }

    public static void upload(Context context, final File file, final DownloadCallback callback) {
        final String kind = kindOf(file);
        // Progress reports only 0 before the call and 100 on success; on failure onComplete gets
        // the error right after 0.
        callback.onProgress(0);
        ServerCall.start("POST", "/files", PostSender.fileBody(file),
                ServerCall.one(json -> of(kind, Attachment.record(kind, json, GroupServer.FILE_LINK))),
                (error, remote) -> {
                    if (error == null) {
                        callback.onProgress(100);
                    }
                    callback.onComplete(error, file, remote);
                });
    }

    /**
     * Makes a local copy of a picked or received file: a local path is used as it is, a file of
     * the group server is downloaded into the app's cache. Progress and the result go to the
     * callback on the main thread.
     */
    public static void load(final Context context, final String source, final DownloadCallback callback) {
        final File local = source != null ? new File(source) : null;
        // An existing local file is answered at once, on the calling thread, without a download.
        if (local != null && local.isFile()) {
            String kind = kindOf(local);
            callback.onProgress(100);
            callback.onComplete(null, local, of(kind, Attachment.fileRecord(kind, local)));
            return;
        }
        callback.onProgress(0);
        new TaskThread(new BackgroundTask() {
            @Override
            public void run() {
                // Runs on the task thread; the server content is Base64 text, decoded with NO_WRAP
                // below.
                String content = GroupServer.getInstance().download(source);
                File file = null;
                if (content != null) {
                    // Keeps the part after the last '/'; for example, "files/2/clip.mp4" becomes
                    // "clip.mp4", and a source with no '/' is used whole.
                    String name = source.substring(source.lastIndexOf('/') + 1);
                    file = new File(context.getCacheDir(), "downloads/" + name);
                    file.getParentFile().mkdirs();
                    try {
                        // Files.write with no options creates or truncates, so an earlier download
                        // with the same name is replaced.
                        java.nio.file.Files.write(file.toPath(), Base64.decode(content, Base64.NO_WRAP));
                    } catch (java.io.IOException e) {
                        file = null;
                    }
                }
                final File result = file;
                runOnMainThread(() -> {
                    // No content and a failed write both end here as a 404 error with no file or
                    // attachment.
                    if (result == null) {
                        callback.onComplete(ApiError.fromResponse(new ApiResult(404, "cannot download " + source, null)), null, null);
                        return;
                    }
                    String kind = kindOf(result);
                    callback.onProgress(100);
                    callback.onComplete(null, result, of(kind, Attachment.fileRecord(kind, result)));
                });
            }
        }).start();
    }
}
