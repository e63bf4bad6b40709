/*
 * Completes a chat retry posted by SuccessTask. It removes the failed chat from chatMap by its id,
 * sends the new chat, refreshes the chat panels from the updated maps, and registers a
 * ConnectionCallback so that connection changes feed cacheChatAccess for the new chat.
 */
package com.alrivel.doweing.groupmap;

import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.util.ConnectionReceiver;

  class ReconnectRefreshTask implements Runnable {

    ReconnectRefreshTask(SuccessTask task, Chat chat) {
      this.successTask = task;
      newChat = chat;
    }

    @Override
    public void run() {
      successTask.listener.fragment.chatMap.remove(successTask.chat.getId());
      GroupMapFragment.sendChatAccess(successTask.listener.fragment, newChat, true);
      successTask.listener.fragment.chatPanel.refreshPanels(successTask.listener.fragment.memberMap.values(), successTask.listener.fragment.chatMap.values(), successTask.listener.fragment.pinMap, successTask.listener.fragment.drawingMap, successTask.listener.fragment.routeMap, successTask.listener.fragment.mediaMap);
      ConnectionReceiver.register(successTask.listener.fragment.requireContext(), new ConnectionCallback(this));
    }

    final SuccessTask successTask;
    final Chat newChat;
  }
