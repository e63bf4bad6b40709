/*
 * Starts or stops capture on one camera according to the fragment's capture mode, or turns off
 * RTMP streaming when built for streaming. Video modes start or stop recording and photo modes
 * start or stop photo capture; a successful change plays a sound, and other capture modes do
 * nothing. Every path that reaches a camera start or stop call ends with updateUi, whether or not
 * the call succeeded. Camera calls run on the thread executing this runnable, while view work is
 * posted to the UI thread.
 */
package com.zenlavik.fnmulticam.fragment.live;

import com.zenlavik.fnmulticam.CommonUtils;
import com.zenlavik.fnmulticam.camera.Camera;

class RecordToggleRunnable implements Runnable {
    final LiveButtonListener listener;
    /**
     * When true, the run only handles streaming shutdown and ignores start and the capture mode.
     */
    final boolean streaming;
    final Camera camera;
    /**
     * Direction of the toggle: true starts capture, false stops it; a request matching the current
     * state does nothing.
     */
    final boolean start;

    RecordToggleRunnable(LiveButtonListener listener, boolean streaming, Camera camera, boolean start) {
        this.listener = listener;
        this.streaming = streaming;
        this.camera = camera;
        this.start = start;
    }

    @Override
    public void run() {
        if (this.streaming) {
            // While rtmpDisabled stays set, later streaming toggles do nothing, so the shutdown
            // runs once.
            if (!this.listener.fragment.rtmpDisabled) {
                this.listener.fragment.rtmpDisabled = true;
                // With a record view present, the view is reset on the UI thread instead of
                // turning RTMP off on the cameras.
                if (this.listener.fragment.recordView != null) {
                    CommonUtils.runOnUiThread(new ResetUiRunnable(this));
                } else {
                    // Turn RTMP off on every camera that has it enabled
                    for (Camera cam : this.listener.fragment.cameras) {
                        // Skips null cameras, cameras without an rtmp_enable setting, and those
                        // whose value is not exactly on.
                        if (!(cam == null || cam.info.settings.get("rtmp_enable") == null || !cam.info.settings.get("rtmp_enable").value.equals("on"))) {
                            cam.setSetting(cam.info.settings.get("rtmp_enable"), "off", false, true);
                        }
                    }
                }
            }
        } else if (this.listener.fragment.captureMode == Camera.CaptureMode.MODE_VIDEO || this.listener.fragment.captureMode == Camera.CaptureMode.MODE_VIDEO_TIMELAPSE) {
            if (this.listener.fragment.cameras.size() == 1) {
                Camera.CameraType type = ((Camera) this.listener.fragment.cameras.get(0)).type;
                Camera.CameraType cameraType = Camera.CameraType.CAMERA_PHONE;
            }
            // Starting while already recording, or stopping while not recording, returns without
            // prepareCapture or updateUi.
            if (this.start) {
                if (!this.camera.isVideoRecording()) {
                    // prepareCapture runs before the start or stop call, even when that call then
                    // fails.
                    this.listener.fragment.prepareCapture();
                    if (this.camera.startVideoRecording(true).success) {
                        this.listener.fragment.soundPool.play(((Integer) this.listener.fragment.soundIds.get("rec_start")).intValue(), 1.0f, 1.0f, 0, 0, 1.0f);
                        this.listener.fragment.onRecordingStarted();
                    }
                } else {
                    return;
                }
            } else if (this.camera.isVideoRecording()) {
                this.listener.fragment.prepareCapture();
                if (this.camera.stopVideoRecording(true).success) {
                    this.listener.fragment.soundPool.play(((Integer) this.listener.fragment.soundIds.get("rec_stop")).intValue(), 1.0f, 1.0f, 0, 0, 1.0f);
                    this.listener.fragment.onRecordingStopped();
                }
            } else {
                return;
            }
            this.listener.fragment.updateUi();
        } else if (this.listener.fragment.captureMode == Camera.CaptureMode.MODE_PHOTO || this.listener.fragment.captureMode == Camera.CaptureMode.MODE_PHOTO_TIMELAPSE || this.listener.fragment.captureMode == Camera.CaptureMode.MODE_PHOTO_SELFTIMER) {
            if (this.start) {
                // In photo modes isBusy is the state check: a busy camera is not started again,
                // and only a busy camera is stopped.
                if (this.camera.isBusy()) {
                    return;
                }
                this.listener.fragment.prepareCapture();
                if (this.camera.startPhotoCapture(true).success) {
                    // Photo timelapse only plays the start sound; other photo modes report the
                    // shot to the fragment on the UI thread through PhotoCaptureRunnable.
                    if (this.listener.fragment.captureMode != Camera.CaptureMode.MODE_PHOTO_TIMELAPSE) {
                        CommonUtils.runOnUiThread(new PhotoCaptureRunnable(this));
                    } else {
                        this.listener.fragment.soundPool.play(((Integer) this.listener.fragment.soundIds.get("rec_start")).intValue(), 1.0f, 1.0f, 0, 0, 1.0f);
                    }
                }
            } else if (this.camera.isBusy()) {
                this.listener.fragment.prepareCapture();
                if (this.camera.stopPhotoCapture(true).success) {
                    this.listener.fragment.soundPool.play(((Integer) this.listener.fragment.soundIds.get("rec_stop")).intValue(), 1.0f, 1.0f, 0, 0, 1.0f);
                }
            } else {
                return;
            }
            this.listener.fragment.updateUi();
        }
    }
}
