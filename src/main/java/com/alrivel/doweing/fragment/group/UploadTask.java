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
        // c() runs on the original chat first. The new chat reuses its d() text with SUCCESS and
        // goes to UploadResultTask.
        this.chat.c();
        Chat resent = Chat.a(this.listener.fragment.currentUser.i(), this.listener.fragment.currentGroup.i(), false, this.chat.d(), Constants.ResultCode.SUCCESS, this.listener.fragment.currentUser, this.listener.fragment.currentGroup);
        a(new UploadResultTask(this, resent));
    }

    public final Chat chat;
    public final BottomPanelListener listener;
}
