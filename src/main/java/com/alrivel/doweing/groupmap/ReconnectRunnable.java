/*
 * Second step of sending a chat built by UploadTask: sends it through sendChatAccess and registers
 * a ReconnectCallback that hands later connection changes for the chat to cacheChatAccess.
 */
package com.alrivel.doweing.groupmap;

import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.util.ConnectionReceiver;

  class ReconnectRunnable implements Runnable {

    ReconnectRunnable(UploadTask task, Chat chat) {
      uploadTask = task;
      newChat = chat;
    }

    @Override
    public void run() {
      GroupMapFragment.sendChatAccess(uploadTask.fragment, newChat, true);
      ConnectionReceiver.register(uploadTask.fragment.requireContext(), new ReconnectCallback(this));
    }

    final UploadTask uploadTask;
    final Chat newChat;
  }
