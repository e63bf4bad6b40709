/*
 * When the network wait from ReconnectTask ends, sends the rebuilt chat through the fragment with
 * the connection result, using the same send call as NetworkRetryCallback.
 */
package com.alrivel.doweing.group.map;

import com.alrivel.doweing.util.ConnectionReceiver;

class ReconnectCallback implements ConnectionReceiver.ConnectionCallback{

    private final ReconnectTask task;

    ReconnectCallback(ReconnectTask task) {
        this.task = task;
    }

    @Override
    public void onConnectionResult(boolean connected) {
        task.reloadTask.listener.fragment.sendChatMessage(task.chat, connected);
    }
}
