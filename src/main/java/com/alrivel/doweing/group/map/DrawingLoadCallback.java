/*
 * Receives the server result for a chat send. If the fragment is still attached, it hands the
 * error and the returned chat to a background DrawingLoadTask.
 */
package com.alrivel.doweing.group.map;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.TaskThread;
import com.alrivel.doweing.model.callbacks.GroupCallback;
import com.alrivel.doweing.util.Logger2;

class DrawingLoadCallback implements GroupCallback<Group2> {

    final GroupMapFragment fragment;
    final Chat chat;

    DrawingLoadCallback(GroupMapFragment fragment, Chat chat) {
        this.fragment = fragment;
        this.chat = chat;
    }

    @Override
    public void onResult(ApiError error, Group2 group, Chat chat) {
        Logger2.trace();

        if(!fragment.isAdded()){
            return;
        }

        // The parameter chat shadows the field: the field is the local chat the task updates, the
        // parameter is the copy that CacheRefreshRunnable later stores.
        new TaskThread(new DrawingLoadTask(this, error, chat)).start();
    }

}
