/*
 * Receives the server's answer for saving the pending chat held in chat. While the fragment is
 * still added, it runs a CreateResultTask on a TaskThread with the error and the returned chat;
 * once the fragment is detached, the result is dropped.
 */
package com.alrivel.doweing.groupmap;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.TaskThread;
import com.alrivel.doweing.model.callback.ChatCallback;
import com.alrivel.doweing.util.Logger;

  class SaveCallback implements ChatCallback<Group> {

    SaveCallback(GroupMapFragment groupMapFragment, Chat pendingChat) {
      fragment = groupMapFragment;
      chat = pendingChat;
    }

    @Override
    public void onResult(ApiError error, Group group, Chat newChat) {
      Logger.logCall();
      if (!fragment.isAdded()) {
        return;
      }

      new TaskThread(new CreateResultTask(this, error, newChat)).start();
    }

    final GroupMapFragment fragment;
    final Chat chat;
  }
