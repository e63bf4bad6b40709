/*
 * UI-thread step after DrawingCreateTask builds a chat: it adds the chat to the map at once, then
 * waits for the network and lets NetworkRetryCallback send it.
 */
package com.alrivel.doweing.group.map;

import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.util.ConnectionReceiver;

class NetworkRetryTask implements Runnable{

    final DrawingCreateTask task;
    final Chat chat;

    NetworkRetryTask(DrawingCreateTask task, Chat chat) {
        this.task = task;
        this.chat = chat;
    }

    @Override
    public void run() {
        task.fragment.addChatToMap(chat, true);
        ConnectionReceiver.waitForNetwork(task.fragment.requireContext(), new NetworkRetryCallback(this));
    }
}
