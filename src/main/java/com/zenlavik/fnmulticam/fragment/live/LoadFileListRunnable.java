/*
 * Lists the folder that holds the given file, closes the progress dialog, then opens a preview of
 * that file among the listed files.
 */
package com.zenlavik.fnmulticam.fragment.live;

import com.zenlavik.fnmulticam.camera.Camera;
import com.zenlavik.fnmulticam.dialog.ProgressDialogs;
import com.zenlavik.fnmulticam.file.FileInfo;
import com.zenlavik.fnmulticam.fragment.preview.PreviewHelper;

import java.io.File;
import java.util.ArrayList;

class LoadFileListRunnable implements Runnable {
    final LiveButtonListener listener;
    final FileInfo info;

    LoadFileListRunnable(LiveButtonListener listener, FileInfo info) {
        this.listener = listener;
        this.info = info;
    }

    @Override
    public void run() {
        File f = new File(this.info.path);
        Camera camera = null;
        // A file still at its original path is listed and previewed with a null camera; otherwise
        // the fragment's active camera is used.
        if (!this.info.isAtOriginalPath()) {
            camera = this.listener.fragment.activeCamera;
        }
        ArrayList<FileInfo> files = this.listener.fragment.fileManager.listFiles(camera, f.getParent(), null, false, false, true);
        // Closed before the null check, so a null listing still dismisses the dialog.
        ProgressDialogs.dismiss();
        if (files != null) {
            PreviewHelper.openFilePreview(this.info, files, camera, null, false);
        }
    }
}
