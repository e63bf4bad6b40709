/*
 * Handles taps on the sharing indicator's stop button for one action bar.
 */
package com.alrivel.doweing.widget;

import android.view.View;

import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;

import tw.com.px.gx2.R;

class StopSharingClickListener implements  View.OnClickListener {

    final FNActionBar actionBar;

    StopSharingClickListener(FNActionBar actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public void onClick(View v) {
        // A watched group hands the tap to the screen's stop listener, doing nothing if none was
        // given; in any-group mode a warning dialog asks first.
        if (actionBar.sharingGroupId > -1) {
            if (actionBar.stopClickListener != null) {
                actionBar.stopClickListener.onClick(v);
            }
        } else {

            FNAlertDialog dialog = new FNAlertDialog(actionBar.getContext(), FNAlertDialog.WARNING_TYPE);
            // The stop-all action is attached to the cancel button, which carries the btn_ok
            // label, while the confirm button carries confirm_cancel and gets no listener here.
            dialog.setTitleText(actionBar.getContext().getString(R.string.alert_reminder_title))
                    .setContentText(actionBar.getContext().getString(R.string.alert_sharing_stop_all_groups_message))
                    .setConfirmText(actionBar.getContext().getString(R.string.confirm_cancel))
                    .setCancelText(actionBar.getContext().getString(R.string.btn_ok))
                    .setCancelClickListener(new StopAllConfirmListener(this)).show();
        }
    }

}
