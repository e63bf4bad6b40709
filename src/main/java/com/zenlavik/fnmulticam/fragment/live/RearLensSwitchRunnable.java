/*
 * Toggles the camera's rear lens setting between its first two options, which must exist since
 * index 1 is read, and shows a not-supported toast when the camera rejects the change.
 */
package com.zenlavik.fnmulticam.fragment.live;

import com.zenlavik.fnmulticam.CommonUtils;
import com.zenlavik.fnmulticam.R;
import com.zenlavik.fnmulticam.camera.Camera;
import com.zenlavik.fnmulticam.setting.CameraSetting;

class RearLensSwitchRunnable implements Runnable {
    final LiveButtonListener listener;
    final CameraSetting lensSetting;
    final Camera camera;

    RearLensSwitchRunnable(LiveButtonListener listener, CameraSetting lensSetting, Camera camera) {
        this.listener = listener;
        this.lensSetting = lensSetting;
        this.camera = camera;
    }

    @Override
    public void run() {
        Camera camera;
        CameraSetting cameraSetting;
        String str;
        // Switch to whichever of the two lens options is not currently selected
        if (this.lensSetting.options.get(1).equals(this.lensSetting.value)) {
            camera = this.camera;
            cameraSetting = this.lensSetting;
            str = (String) this.lensSetting.options.get(0);
        } else {
            camera = this.camera;
            cameraSetting = this.lensSetting;
            // Any value other than the second option, including one outside the list, selects the
            // second option: with options [A, B], value A or C gives B, value B gives A.
            str = (String) this.lensSetting.options.get(1);
        }
        if (!camera.setSetting(cameraSetting, str, true, false).success) {
            CommonUtils.showToast(this.listener.fragment.getString(R.string.fn_msg_rear_lens_not_support), 0);
        }
    }
}
