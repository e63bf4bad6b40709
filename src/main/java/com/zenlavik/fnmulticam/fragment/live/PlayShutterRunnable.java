/*
 * Fires the camera shutter and plays a capture sound, but only while the fragment's shutterPlayed
 * flag is clear; setting it afterwards silences later successful shutters.
 */
package com.zenlavik.fnmulticam.fragment.live;

import com.zenlavik.fnmulticam.camera.Camera;

class PlayShutterRunnable implements Runnable {
    final LiveButtonListener listener;
    final Camera camera;

    PlayShutterRunnable(LiveButtonListener listener, Camera camera) {
        this.listener = listener;
        this.camera = camera;
    }

    @Override
    public void run() {
        if (this.camera.takeShutter(true).success && !this.listener.fragment.shutterPlayed) {
            // Photo timelapse plays the rec_start sound; every other capture mode plays shutter.
            this.listener.fragment.soundPool.play(((Integer) this.listener.fragment.soundIds.get(this.listener.fragment.captureMode == Camera.CaptureMode.MODE_PHOTO_TIMELAPSE ? "rec_start" : "shutter")).intValue(), 1.0f, 1.0f, 0, 0, 1.0f);
            this.listener.fragment.shutterPlayed = true;
        }
    }
}
