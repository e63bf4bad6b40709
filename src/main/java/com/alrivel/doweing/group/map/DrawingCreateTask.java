/*
 * Builds a new outgoing chat for the given group and user from the text, with SUCCESS status and
 * the fragment's current user objects. It then posts NetworkRetryTask to the UI thread, which
 * shows the chat and sends it once the network check answers.
 */
package com.alrivel.doweing.group.map;

import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.ResultCode;

class DrawingCreateTask extends BackgroundTask {

    final GroupMapFragment fragment;
    final long groupId;
    final long userId;
    final String text;

    DrawingCreateTask(GroupMapFragment fragment, long groupId, long userId, String text) {
        this.fragment = fragment;
        this.groupId = groupId;
        this.userId = userId;
        this.text = text;
    }

    @Override
    public void run() {
        Chat chat = Chat.create(groupId, userId, false, text,
                ResultCode.SUCCESS, fragment.currentUser, fragment.currentUser2);
        runOnUiThread(new NetworkRetryTask(this, chat));
    }
}
