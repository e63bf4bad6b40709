/*
 * On the main thread, swaps a retried chat for its resent copy. The old id is removed from
 * chatMap, the new chat is added, the chat panel is refreshed, and then a connection check starts;
 * UploadConnectionCallback handles its result.
 */
package com.alrivel.doweing.fragment.group;

import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.util.ConnectionReceiver;

class UploadResultTask implements Runnable
{
    UploadResultTask(UploadTask task, Chat chat)
    {
        super();
        this.task = task;
        this.chat = chat;
    }

    public void run()
    {
        GroupMapFragment fragment = this.task.listener.fragment;
        // The removal uses the original chat's id, task.chat, not the resent chat's.
        fragment.chatMap.remove(Long.valueOf(this.task.chat.getId()));
        fragment.addChat(this.chat, true);
        fragment.chatPanel.setData(fragment.memberMap.values(), fragment.chatMap.values(), fragment.pinsById, fragment.drawingMap, fragment.routesById, fragment.postsById);
        ConnectionReceiver.checkConnection(fragment.requireContext(), new UploadConnectionCallback(this));
    }

    public final Chat chat;
    public final UploadTask task;
}
