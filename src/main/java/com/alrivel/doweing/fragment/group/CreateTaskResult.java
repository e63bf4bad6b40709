/*
 * Adds the newly created chat to the fragment and then starts a connection check;
 * CreateTaskConnectionCallback forwards that check's result to deleteBulletin.
 */
package com.alrivel.doweing.fragment.group;

import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.util.ConnectionReceiver;

class CreateTaskResult implements Runnable
{
	CreateTaskResult(CreateTask task, Chat chat)
	{
		super();
		this.task = task;
		this.chat = chat;
	}
	
	public void run()
	{
		this.task.fragment.addChat(this.chat, true);
		// addChat has already run when the check starts.
		ConnectionReceiver.checkConnection(this.task.fragment.requireContext(), new CreateTaskConnectionCallback(this));
	}
	
	public final Chat chat;
	public final CreateTask task;
}
