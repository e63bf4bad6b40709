package com.alrivel.doweing.fragment.group;

import com.alrivel.doweing.util.Logger2;

class PinsClusterPostTask implements Runnable
{
	PinsClusterPostTask(PinsClusterFilterTask task)
	{
		super();
		this.task = task;
	}
	
	public void run()
	{
		Logger2.Trace trace = Logger2.c();
		// True only when dense is set and more than 50 pins survived. For example, 51 pins gives
		// true and 50 gives false.
		task.clusterView.a((task.dense && (task.pins.size() > 50)));
		task.clusterView.a();
		task.clusterView.a(task.pins);
		if(task.fragment.overlay != null)
		{
			task.clusterView.a(task.fragment.overlay);
		}
		task.clusterView.b();
		trace.a(GroupMapFragment.TAG, "pinsCluster");
	}
	
	public final PinsClusterFilterTask task;
}
