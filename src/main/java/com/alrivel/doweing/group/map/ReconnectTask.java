/*
 * UI-thread step of a chat reload. It replaces the original chat with the rebuilt copy on the map,
 * refreshes the chat panel, then waits for the network and lets ReconnectCallback send the copy.
 */
package com.alrivel.doweing.group.map;

import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.util.ConnectionReceiver;

class ReconnectTask implements Runnable {

    final ReloadDrawingTask reloadTask;
    final Chat chat;

    ReconnectTask(ReloadDrawingTask reloadTask, Chat chat) {
        this.reloadTask = reloadTask;
        this.chat = chat;
    }

    @Override
    public void run() {
        // The original chat's entry is removed before the copy is added, so setData below no
        // longer lists the original.
        reloadTask.listener.fragment.routesById.remove(reloadTask.chat.getId());
        reloadTask.listener.fragment.addChatToMap(chat, true);
        reloadTask.listener.fragment.chatPanel.setData(
                reloadTask.listener.fragment.membersById.values(),
                reloadTask.listener.fragment.routesById.values(),
                reloadTask.listener.fragment.pinsById,
                reloadTask.listener.fragment.drawingsById,
                reloadTask.listener.fragment.routesById2,
                reloadTask.listener.fragment.postsById);
        ConnectionReceiver.waitForNetwork(
                reloadTask.listener.fragment.requireContext(),
                new ReconnectCallback(this));
    }
}
