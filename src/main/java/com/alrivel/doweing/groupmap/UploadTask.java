/*
 * First step of sending a message text: run builds a chat from the sender id, group id and text
 * with SUCCESS status, then posts a ReconnectRunnable that sends the chat and watches connection
 * changes.
 */
package com.alrivel.doweing.groupmap;

import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.ResultCode;

  class UploadTask extends BackgroundTask {

    UploadTask(GroupMapFragment groupMapFragment, long senderId, long targetGroupId, String message) {
      fragment = groupMapFragment;
      userId = senderId;
      groupId = targetGroupId;
      text = message;
    }

    @Override
    public void run() {
      Chat newChat = Chat.create(userId, groupId, false, text, ResultCode.SUCCESS, fragment.currentUser, fragment.currentGroup);
      post(new ReconnectRunnable(this, newChat));
    }

    final GroupMapFragment fragment;
    final long userId;
    final long groupId;
    final String text;
  }
