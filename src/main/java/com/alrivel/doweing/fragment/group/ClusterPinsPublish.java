/*
 * Applies the filtered member list of a ClusterPinsTask to that task's cluster view, then restores
 * the fragment's selected pin. ClusterPinsTask posts it to the fragment's blinkHandler once
 * filtering is done.
 */
package com.alrivel.doweing.fragment.group;

import com.alrivel.doweing.util.Logger2;

class ClusterPinsPublish implements Runnable
{
    final ClusterPinsTask task;

    ClusterPinsPublish(ClusterPinsTask p_task)
    {
        task = p_task;
    }

    @Override
    public void run()
    {
        Logger2.Entry logger = Logger2.instance();
        // Compact mode needs both the limited flag and more than 50 remaining members. For
        // example, 51 members with limited set gives compact, while 50 members does not.
        task.clusterView.setCompact(task.limited && task.clusterMembers.size() > 50);
        task.clusterView.clear();
        task.clusterView.setMembers(task.clusterMembers);

        if (task.mapFragment.selectedPin != null)
            task.clusterView.setSelected(task.mapFragment.selectedPin);

        task.clusterView.finish();
        logger.log(GroupMapFragment2.TAG, "pinsCluster");
    }
}
