package com.alrivel.doweing.fragment.group;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Constants;

class LoadTask extends BackgroundTask
{
	LoadTask(LoadCallback callback, ApiError error, Chat chat)
	{
		this.callback = callback;
		this.error = error;
		this.chat = chat;
	}
	
	/**
	 * With a null error callback.chat is marked synced; with any error FAIL is passed to it.
	 * Either way LoadTaskUpdate is handed on.
	 */
	public void run()
	{
		if(error == null)
		{
			callback.chat.markSynced();
		}
		else
		{
			callback.chat.setStatus(Constants.ResultCode.FAIL);
		}
		runOnMainThread(new LoadTaskUpdate(this));
	}
	
	public final LoadCallback callback;
	public final Chat chat;
	public final ApiError error;
}
