/*
 * Handles the answer to a sharing-extension prompt. On a confirmation, a background TaskThread
 * walks the items map, gives each group that resolves to a Group2 the item's end time, and then
 * passes onDone to runOnMainThread. On a refusal, onDone runs at once.
 */
package com.alrivel.doweing.widget;

import com.alrivel.doweing.audio.entity.SharingItem;
import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.TaskThread;

import java.util.HashMap;

/**
 * Gives each sharing group its new end time, then lets the store finish. Made by the popup's
 * handler (sharingCallback) with the items it sent.
 */
class ExtendSharingCallback implements com.alrivel.doweing.audio.callback.SharingCallback {

    /**
     * Keyed by group id; only the values are read, each supplying a group id and an end time.
     */
    final HashMap<Long, SharingItem> items;

    ExtendSharingCallback(SharingCallback sharingCallback, HashMap<Long, SharingItem> items) {
        this.items = items;
    }

    @Override
    public void onResult(boolean confirmed, final Runnable onDone) {
        // onDone is reached on both paths; here it runs directly on the calling thread and no
        // group is changed.
        if (!confirmed) {
            onDone.run();
            return;
        }
        new TaskThread(new BackgroundTask() {
            @Override
            public void run() {
                for (SharingItem item : items.values()) {
                    Group group = Group.findById(item.getGroupId(), null);
                    // A group that is not found, or is not a Group2, is skipped without stopping
                    // the loop.
                    if (group instanceof Group2) {
                        ((Group2) group).setSharingEndTime(item.getEndTime());
                    }
                }
                // onDone runs only after every item has been written.
                runOnMainThread(onDone);
            }
        }).start();
    }
}
