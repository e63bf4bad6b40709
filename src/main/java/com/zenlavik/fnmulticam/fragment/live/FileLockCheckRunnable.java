/*
 * Applies one camera setting on the thread that runs it and, only when the camera reports success,
 * hands FileLockedToastRunnable to the UI thread so the file-locked message is shown there.
 */
package com.zenlavik.fnmulticam.fragment.live;

import com.zenlavik.fnmulticam.CommonUtils;
import com.zenlavik.fnmulticam.camera.Camera;
import com.zenlavik.fnmulticam.setting.CameraSetting;

class FileLockCheckRunnable implements Runnable {
    final LiveButtonListener listener;
    final Camera camera;
    final CameraSetting setting;

    FileLockCheckRunnable(LiveButtonListener listener, Camera camera, CameraSetting setting) {
        this.listener = listener;
        this.camera = camera;
        this.setting = setting;
    }

    @Override
    public void run() {
        // A failed setting call shows nothing.
        if (this.camera.setSetting(this.setting, "", false, true).success) {
            CommonUtils.runOnUiThread(new FileLockedToastRunnable(this));
        }
    }
}
