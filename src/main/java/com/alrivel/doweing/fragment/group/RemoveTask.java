package com.alrivel.doweing.fragment.group;

import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Chat;

class RemoveTask extends BackgroundTask
{
	RemoveTask(BottomPanelListener listener, Chat chat)
	{
		super();
		this.listener = listener;
		this.chat = chat;
	}
	
	public void run()
	{
		// The chat stays in chatMap until RemoveTaskResult runs after markSynced() returns.
		this.chat.markSynced();
		runOnMainThread(new RemoveTaskResult(this));
	}
	
	public final Chat chat;
	public final BottomPanelListener listener;
}
