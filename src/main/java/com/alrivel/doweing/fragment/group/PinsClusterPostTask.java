/*
 * Displays the filtered members in the cluster view in this order: set compact mode, clear, set
 * the members, mark the fragment's overlay as selected when it is set, then finish.
 */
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
		Logger2.Timer trace = Logger2.startTimer();
		// Compact is used only for dense input with more than 50 remaining members; e.g. 51
		// compacts and 50 does not.
		task.clusterView.setCompact((task.dense && (task.pins.size() > 50)));
		task.clusterView.clear();
		task.clusterView.setMembers(task.pins);
		if(task.fragment.overlay != null)
		{
			task.clusterView.setSelected(task.fragment.overlay);
		}
		task.clusterView.finish();
		trace.log(GroupMapFragment.TAG, "pinsCluster");
	}
	
	public final PinsClusterFilterTask task;
}
