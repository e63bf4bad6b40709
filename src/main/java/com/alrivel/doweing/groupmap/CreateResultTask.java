/*
 * Applies the server's answer to a pending chat on a TaskThread: with no error the pending chat is
 * marked synced, otherwise its status becomes FAIL. Either way an UpdateMarkersTask is posted to
 * swap in the returned chat and refresh the panels.
 */
package com.alrivel.doweing.groupmap;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.ResultCode;

  class CreateResultTask extends BackgroundTask {

    CreateResultTask(SaveCallback callback, ApiError apiError, Chat chat) {
      saveCallback = callback;
      error = apiError;
      newChat = chat;
    }

    @Override
    public void run() {
      if (error == null) {
        saveCallback.chat.markSynced();
      } else {
        saveCallback.chat.setStatus(ResultCode.FAIL);
      }

      post(new UpdateMarkersTask(this));
    }

    final SaveCallback saveCallback;
    final ApiError error;
    final Chat newChat;
  }
