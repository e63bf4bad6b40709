package com.zenlavik.fnmulticam.remote;

import com.zenlavik.fnmulticam.setting.CameraSetting;
import com.zenlavik.fnmulticam.widget.ConfirmDialog;

// Applies the alternative setting value in the background once the dialog is confirmed.
class ApplyConfirmListener implements ConfirmDialog.ConfirmListener {
    ApplyConfirmListener(CameraConnection cc, CameraSetting cs) {
        this.connection = cc;
        this.setting = cs;
    }

    @Override
    public void onConfirm(ConfirmDialog dialog, int which) {
        connection.confirmDialog = null;
        new Thread(new ApplyRunnable(this)).start();
    }

    final CameraConnection connection;
    final CameraSetting setting;
}
