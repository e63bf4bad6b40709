/*
 * Background part of a chat reload. It marks the original chat synced and builds a new chat with
 * the same text, SUCCESS status and the fragment's current user objects. It then posts
 * ReconnectTask to swap the copy in and resend it.
 */
package com.alrivel.doweing.group.map;

import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.ResultCode;

class ReloadDrawingTask extends BackgroundTask {

    final ChatPanelListener listener;
    final Chat chat;

    ReloadDrawingTask(ChatPanelListener listener, Chat chat) {
        this.listener = listener;
        this.chat = chat;
    }

    @Override
    public void run() {
        chat.markSynced();

        // Only the original's text is carried over; the other arguments come from the fragment's
        // current user objects.
        Chat resent = Chat.create(
                listener.fragment.currentUser.getId(),
                listener.fragment.currentUser2.getId(),
                false,
                chat.getText(),
                ResultCode.SUCCESS, listener.fragment.currentUser, listener.fragment.currentUser2);

        runOnUiThread(new ReconnectTask(this, resent));
    }
}
