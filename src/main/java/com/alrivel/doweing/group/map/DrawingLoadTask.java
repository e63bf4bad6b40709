/*
 * Records the send outcome on the local chat: it is marked synced on success, or given FAIL status
 * on error. It then posts CacheRefreshRunnable to the UI thread, which stores the returned chat
 * and redraws the chat panel.
 */
package com.alrivel.doweing.group.map;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.ResultCode;

class DrawingLoadTask extends BackgroundTask{

    final DrawingLoadCallback callback;
    final ApiError error;
    final Chat chat;

    DrawingLoadTask(DrawingLoadCallback callback, ApiError error, Chat chat) {
        this.callback = callback;
        this.error = error;
        this.chat = chat;
    }

    @Override
    public void run(){
        if(error == null){
            callback.chat.markSynced();
        }else{
            callback.chat.setStatus(ResultCode.FAIL);
        }
        runOnUiThread(new CacheRefreshRunnable(this));
    }
}
