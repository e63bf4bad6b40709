/*
 * Opens a file in one of two ways. If a camera is given and its file is not yet on the phone, the
 * call only starts the download through that camera and returns, so the preview needs a later
 * call. Otherwise a full-screen dialog is built on the UI thread, holding a panorama for photos or
 * the video view for any other type. Dismissing the dialog destroys the video view and then runs
 * onClosed.
 */
package com.zenlavik.fnmulticam.fragment.preview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.zenlavik.fnmulticam.CommonUtils;
import com.zenlavik.fnmulticam.MainActivity;
import com.zenlavik.fnmulticam.camera.Camera;
import com.zenlavik.fnmulticam.file.FileInfo;
import com.zenlavik.fnmulticam.util.BitmapUtils;

import talraria.VideoTalraRia;
import talraria.VrPanoramaView;

import java.util.ArrayList;

/**
 * Opens a file: a camera's file is first downloaded (its progress dialog offers to share it); a
 * file on the phone shows full screen, a photo in the 360 panorama view, a video in the 360 player.
 */
public class PreviewHelper {
    public static void openFilePreview(final FileInfo file, final ArrayList<FileInfo> files, final Camera camera, final Runnable onClosed, final boolean portraitFullScreen) {
        // With a null camera the local file is shown even if it does not exist, because nothing
        // can be downloaded.
        if (camera != null && !file.getLocalFile().exists()) {
            camera.setDownloading(file, true);
            return;
        }
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = MainActivity.instance;
                Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                final View content;
                // Every type other than photo, folders included, goes to the video view.
                if (file.type == FileInfo.FileType.TYPE_PHOTO) {
                    VrPanoramaView panorama = new VrPanoramaView(activity);
                    dialog.setContentView(panorama);
                    panorama.setPortraitFullScreen(portraitFullScreen);
                    panorama.setBitmap(BitmapUtils.decodeFile(file.getLocalFile().getAbsolutePath()));
                    content = panorama;
                } else {
                    final VideoTalraRia video = new VideoTalraRia(activity);
                    dialog.setContentView(video);
                    video.setPortraitFullScreen(portraitFullScreen);
                    video.loadUri(Uri.fromFile(file.getLocalFile()));
                    content = video;
                }
                // The position counts from one within files: the third of five files reads "name
                // (3/5)", and a file missing from the list reads "(0/5)".
                dialog.setTitle(file.name + " (" + (files.indexOf(file) + 1) + "/" + files.size() + ")");
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // The video view is destroyed when the dialog closes, so its player does
                        // not outlive the dialog. The panorama gets no such step here.
                        if (content instanceof VideoTalraRia) {
                            ((VideoTalraRia) content).destroy();
                        }
                        if (onClosed != null) {
                            onClosed.run();
                        }
                    }
                });
                dialog.show();
            }
        });
    }
}
