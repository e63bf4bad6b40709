/*
 * On a confirmed result, a TaskThread turns location sharing off for every group id that the
 * action bar's sharingManager lists and that resolves to a Group2, then passes onDone to
 * runOnMainThread. An unconfirmed result runs onDone at once.
 */
package com.alrivel.doweing.widget;

import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.TaskThread;

/**
 * Stops the sharing of every group: marks each group not sharing, then lets the store finish.
 */
class StopAllSharingCallback implements com.alrivel.doweing.audio.callback.SharingCallback {

    final FNActionBar actionBar;

    StopAllSharingCallback(SharingCallback sharingCallback) {
        this.actionBar = sharingCallback.actionBar;
    }

    @Override
    public void onResult(boolean confirmed, final Runnable onDone) {
        // onDone is reached on both paths; here it runs on the calling thread and no group is
        // changed.
        if (!confirmed) {
            onDone.run();
            return;
        }
        new TaskThread(new BackgroundTask() {
            @Override
            public void run() {
                // The ids are read on the background thread when the task runs; ids that resolve
                // to no Group2 are skipped.
                for (Long groupId : actionBar.sharingManager.getSharingGroupIds()) {
                    Group group = Group.findById(groupId, null);
                    if (group instanceof Group2) {
                        ((Group2) group).setLocationSharing(false);
                    }
                }
                runOnMainThread(onDone);
            }
        }).start();
    }
}
