/*
 * Run on a TaskThread, marks the selected chat as synced, then posts a RefreshRunnable that drops
 * the chat from the fragment's chatMap and refreshes the chat panels.
 */
package com.alrivel.doweing.groupmap;

import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Chat;

  class CompleteTask extends BackgroundTask {

    CompleteTask(BottomPanelListener panelListener, Chat selectedChat) {
      this.listener = panelListener;
      chat = selectedChat;
    }

    @Override
    public void run() {
      chat.markSynced();
      post(new RefreshRunnable(this));
    }

    final BottomPanelListener listener;
    final Chat chat;
  }
