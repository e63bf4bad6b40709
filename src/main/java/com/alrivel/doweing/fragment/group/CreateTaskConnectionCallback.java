/*
 * Receives the connectivity result that CreateTaskResult asks for and passes the created chat and
 * the online flag to the fragment's deleteBulletin.
 */
package com.alrivel.doweing.fragment.group;

import com.alrivel.doweing.util.ConnectionReceiver;

class CreateTaskConnectionCallback implements ConnectionReceiver.ConnectionCallback
{
	CreateTaskConnectionCallback(CreateTaskResult result)
	{
		super();
		this.result = result;
	}
	
	public void onResult(boolean online)
	{
		this.result.task.fragment.deleteBulletin(this.result.chat, online);
	}
	
	public final CreateTaskResult result;
}
