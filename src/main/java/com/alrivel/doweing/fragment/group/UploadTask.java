package com.alrivel.doweing.fragment.group;

import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Constants;

class UploadTask extends BackgroundTask
{
    UploadTask(BottomPanelListener listener, Chat chat)
    {
        super();
        this.listener = listener;
        this.chat = chat;
    }

    public void run()
    {
        // The original chat is marked synced first. The new chat reuses its text with SUCCESS and
        // goes to UploadResultTask.
        this.chat.markSynced();
        Chat resent = Chat.create(this.listener.fragment.currentUser.getId(), this.listener.fragment.currentGroup.getId(), false, this.chat.getText(), Constants.ResultCode.SUCCESS, this.listener.fragment.currentUser, this.listener.fragment.currentGroup);
        runOnMainThread(new UploadResultTask(this, resent));
    }

    public final Chat chat;
    public final BottomPanelListener listener;
}
