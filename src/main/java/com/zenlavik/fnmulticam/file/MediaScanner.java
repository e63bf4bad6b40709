/*
 * Holds a lazily made single instance with three separate services: an asynchronous media-store
 * scan of one file, a share chooser for a local file through the app's FileProvider, and recursive
 * deletion.
 */
package com.zenlavik.fnmulticam.file;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.zenlavik.fnmulticam.CommonUtils;

import java.io.File;

/**
 * Adds new pictures and videos to the phone's media store, shares files and deletes cache folders.
 */
public class MediaScanner {
    private static MediaScanner instance;

    public static synchronized MediaScanner getInstance() {
        if (instance == null) {
            instance = new MediaScanner();
        }
        return instance;
    }

    public void scanFile(File file) {
        MediaScannerConnection.scanFile(CommonUtils.getAppContext(), new String[] {file.getAbsolutePath()}, null, null);
    }

    public void share(Activity activity, FileInfo fileInfo) {
        // The authority is the package name plus ".files", which must match the provider declared
        // for the app.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", fileInfo.getLocalFile());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(fileInfo.type == FileInfo.FileType.TYPE_VIDEO ? "video/*" : "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, fileInfo.name));
    }

    /** Deletes the file, or the folder with all it holds. */
    public boolean delete(File file) {
        // listFiles gives null for a plain file, so such a file is deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Stops at the first failure, so part of the tree may already be gone.
                if (!delete(child)) {
                    return false;
                }
            }
        }
        return file.delete();
    }
}
