/*
 * When the network wait from NetworkRetryTask ends, sends that task's chat through the fragment
 * along with whether a connection was found.
 */
package com.alrivel.doweing.group.map;

import com.alrivel.doweing.util.ConnectionReceiver;

class NetworkRetryCallback implements ConnectionReceiver.ConnectionCallback{

    private final NetworkRetryTask task;

    NetworkRetryCallback(NetworkRetryTask task) {
        this.task = task;
    }

    @Override
    public void onConnectionResult(boolean connected) {
        task.task.fragment.sendChatMessage(task.chat, connected);
    }
}
