/*
 * Shows a single-choice dialog of video, photo and playback. A pick dismisses the dialog and then
 * goes one of two ways. Playback opens the folder list of the fragment's playbackCamera, newest
 * first. Video or photo switches every given camera to that mode on a new thread, then stores the
 * mode in the fragment and refreshes its UI. The row index picks the mode from MODES, so the names
 * built in show must keep the same order.
 */
package com.zenlavik.fnmulticam.fragment.live;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zenlavik.fnmulticam.R;
import com.zenlavik.fnmulticam.camera.Camera;
import com.zenlavik.fnmulticam.page.playback.PlaybackLauncher;

import java.util.List;

/**
 * Lets the user pick the capture mode of all cameras: video, photo, or playback of their files.
 */
class ModePopup {
    /**
     * The rows of the dialog in order: index 0 is video, 1 is photo and 2 is playback.
     */
    private static final Camera.CaptureMode[] MODES = {Camera.CaptureMode.MODE_VIDEO, Camera.CaptureMode.MODE_PHOTO, Camera.CaptureMode.MODE_PLAYBACK};
    private final LiveFragment fragment;
    private AlertDialog dialog;

    ModePopup(LiveFragment fragment) {
        this.fragment = fragment;
    }

    boolean isShown() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Call this only after show, because dialog is null until show creates it.
     */
    void hide() {
        dialog.dismiss();
    }

    void show(final List<Camera> cameras, Camera.CaptureMode current) {
        String[] names = {fragment.getString(R.string.mc_mode_video), fragment.getString(R.string.mc_mode_photo), fragment.getString(R.string.mc_mode_playback)};
        // Only photo checks row 1. Video and every other mode, playback included, check row 0.
        int checked = current == Camera.CaptureMode.MODE_PHOTO ? 1 : 0;
        dialog = new AlertDialog.Builder(fragment.getActivity())
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        select(cameras, MODES[which]);
                    }
                })
                .show();
    }

    private void select(final List<Camera> cameras, final Camera.CaptureMode mode) {
        if (mode == Camera.CaptureMode.MODE_PLAYBACK) {
            PlaybackLauncher.launch(fragment.playbackCamera, true);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Camera camera : cameras) {
                    // The loop stops at the first camera that cannot switch. Cameras earlier in
                    // the list keep the new mode, while the fragment's captureMode and UI are left
                    // as they were.
                    if (!camera.prepare(true, mode)) {
                        return;
                    }
                }
                fragment.captureMode = mode;
                fragment.updateUi();
            }
        }).start();
    }
}
