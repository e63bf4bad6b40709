/*
 * Run on the UI thread after a non-timelapse photo capture starts, reporting the capture for the
 * toggle's camera to the fragment.
 */
package com.zenlavik.fnmulticam.fragment.live;

class PhotoCaptureRunnable implements Runnable {
    final RecordToggleRunnable toggle;

    PhotoCaptureRunnable(RecordToggleRunnable toggle) {
        this.toggle = toggle;
    }

    @Override
    public void run() {
        LiveFragment.onPhotoCaptured(toggle.listener.fragment, toggle.camera);
    }
}
