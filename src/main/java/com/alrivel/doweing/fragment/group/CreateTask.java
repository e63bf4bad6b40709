/*
 * Builds a Chat off the main thread from the stored id, created time and text, with a SUCCESS
 * result code and the fragment's current user and group, then hands it to CreateTaskResult.
 */
package com.alrivel.doweing.fragment.group;

import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Constants;

class CreateTask extends BackgroundTask
{
	CreateTask(GroupMapFragment f, long i, long t, String txt)
    {
        super();
        this.fragment = f;
        this.id = i;
        this.createdTime = t;
        this.text = txt;
    }

    public void run()
    {
        Chat chat = Chat.create(this.id, this.createdTime, false, this.text, Constants.ResultCode.SUCCESS, this.fragment.currentUser, this.fragment.currentGroup);
        // The fragment's chat state is changed only by CreateTaskResult, which goes through
        // runOnMainThread.
        runOnMainThread(new CreateTaskResult(this, chat));
    }

    public final long createdTime;
    public final GroupMapFragment fragment;
    public final long id;
    public final String text;
}
