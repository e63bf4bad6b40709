/*
 * On the main thread, when the load had no error, the local chat is replaced with the loaded one
 * in chatMap. The chat panel is refreshed in either case.
 */
package com.alrivel.doweing.fragment.group;

class LoadTaskUpdate implements Runnable
{
	LoadTaskUpdate(LoadTask loadTaskArg)
	{
		task = loadTaskArg;
	}
	
	public void run()
	{
		LoadTask lTask = task;
		GroupMapFragment fragment = lTask.callback.fragment;
		if(lTask.error == null)
		{
			// The old entry is removed by the local chat's id, so it doesn't stay behind when the
			// loaded chat has a different id.
			fragment.chatMap.remove(Long.valueOf(lTask.callback.chat.getId()));
			fragment.chatMap.put(lTask.chat.getId(), lTask.chat);
		}
		fragment.chatPanel.setData(fragment.memberMap.values(), fragment.chatMap.values(), fragment.pinsById, fragment.drawingMap, fragment.routesById, fragment.postsById);
	}
	
	public final LoadTask task;
}
