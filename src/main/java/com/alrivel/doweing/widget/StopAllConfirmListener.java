/*
 * On confirm, dismisses the alert first and then asks the action bar's sharingManager to stop all
 * sharing. It passes a StopAllSharingCallback built from a SharingCallback over the same action
 * bar.
 */
package com.alrivel.doweing.widget;

import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;

/**
 * The stop-all alert's button: closes the alert and stops the sharing of every group.
 */
class StopAllConfirmListener implements FNAlertDialog.OnSweetClickListener {

    final StopSharingClickListener listener;

    StopAllConfirmListener(StopSharingClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(FNAlertDialog dialog) {
        dialog.dismiss();
        FNActionBar actionBar = listener.actionBar;
        actionBar.sharingManager.stopAllSharing(new StopAllSharingCallback(new SharingCallback(actionBar)));
    }
}
