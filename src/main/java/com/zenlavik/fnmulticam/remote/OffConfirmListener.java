package com.zenlavik.fnmulticam.remote;

import com.zenlavik.fnmulticam.setting.CameraSetting;
import com.zenlavik.fnmulticam.widget.ConfirmDialog;

// Sets the setting to "off" in the background once the dialog is confirmed.
class OffConfirmListener implements ConfirmDialog.ConfirmListener {
    OffConfirmListener(CameraConnection cc, CameraSetting cs) {
        this.connection = cc;
        this.setting = cs;
    }

    @Override
    public void onConfirm(ConfirmDialog dialog, int which) {
        connection.confirmDialog = null;
        new Thread(new OffRunnable(this)).start();
    }

    final CameraConnection connection;
    final CameraSetting setting;
}
