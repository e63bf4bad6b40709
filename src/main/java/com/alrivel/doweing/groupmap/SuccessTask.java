/*
 * Retry work for a failed chat, run on a TaskThread. It marks the old chat synced, creates a new
 * chat with its text, the current user and group and SUCCESS status, and posts a
 * ReconnectRefreshTask that replaces the old entry and sends the new chat.
 */
package com.alrivel.doweing.groupmap;

import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.ResultCode;

     class SuccessTask extends BackgroundTask {

      SuccessTask(BottomPanelListener panelListener, Chat failedChat) {
        this.listener = panelListener;
        chat = failedChat;
      }

      @Override
      public void run() {
        chat.markSynced();
        Chat newChat = Chat.create(listener.fragment.currentUser.getId(), listener.fragment.currentGroup.getId(), false, chat.getText(), ResultCode.SUCCESS, listener.fragment.currentUser, listener.fragment.currentGroup);
        post(new ReconnectRefreshTask(this, newChat));
      }

      final BottomPanelListener listener;
      final Chat chat;
    }
