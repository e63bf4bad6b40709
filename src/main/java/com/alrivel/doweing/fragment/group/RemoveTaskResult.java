/*
 * On the main thread, removes the synced chat from chatMap by its id and pushes the updated
 * collections to the chat panel, so the chat drops out of the list.
 */
package com.alrivel.doweing.fragment.group;

class RemoveTaskResult implements Runnable
{
	RemoveTaskResult(RemoveTask task)
	{
		super();
		this.task = task;
	}
	
	public void run()
	{
		GroupMapFragment fragment = this.task.listener.fragment;
		fragment.chatMap.remove(Long.valueOf(this.task.chat.getId()));
		fragment.chatPanel.setData(fragment.memberMap.values(), fragment.chatMap.values(), fragment.pinsById, fragment.drawingMap, fragment.routesById, fragment.postsById);
	}
	
	public final RemoveTask task;
}
