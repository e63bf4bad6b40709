/*
 * Receives the API result for a chat and, only while the fragment is still added, hands the error
 * and the returned chat to a LoadTask on a new TaskThread.
 */
package com.alrivel.doweing.fragment.group;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.callback.ItemCallback;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.TaskThread;
import com.alrivel.doweing.util.Logger2;

class LoadCallback implements ItemCallback<Group2, Chat>
{
	LoadCallback(GroupMapFragment fragment, Chat chat)
	{
		super();
		this.fragment = fragment;
		this.chat = chat;
	}
	
	public void onResult(ApiError error, Group2 group, Chat chat)
	{
		Logger2.trace();
		if(fragment.isAdded())
		{
			// LoadTask marks or fails this callback's own chat, while LoadTaskUpdate stores the
			// chat from the result.
			new TaskThread(new LoadTask(this, error, chat)).start();
		}
	}
	
	public final Chat chat;
	public final GroupMapFragment fragment;
}
