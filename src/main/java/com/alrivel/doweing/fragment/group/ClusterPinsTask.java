/*
 * Filters a list of cluster members and then hands it to ClusterPinsPublish through the fragment's
 * blinkHandler. A member is removed in place when its pin id is not in ids and its position lies
 * outside bounds. A null bounds keeps every member. If the thread is interrupted between members,
 * the task stops without publishing.
 */
package com.alrivel.doweing.fragment.group;

import com.zenlavik.fnmapkit.geo.LatLngBounds;
import com.alrivel.doweing.fragment.group.cluster.ClusterMember;
import com.alrivel.doweing.fragment.group.cluster.ClusterPinsView;
import com.alrivel.doweing.util.Logger2;

import java.util.ArrayList;

class ClusterPinsTask implements Runnable
{
    final GroupMapFragment2 mapFragment;
    /**
     * run() removes members from this list itself, and ClusterPinsPublish later reads the same
     * list.
     */
    final ArrayList clusterMembers;
    final ArrayList ids;
    final LatLngBounds bounds;
    final ClusterPinsView clusterView;
    final boolean limited;

    ClusterPinsTask(GroupMapFragment2 p_mapFragment, ArrayList p_clusterMembers, ArrayList p_ids, LatLngBounds p_bounds, ClusterPinsView p_clusterView, boolean p_limited)
    {
        mapFragment = p_mapFragment;
        clusterMembers = p_clusterMembers;
        ids = p_ids;
        bounds = p_bounds;
        clusterView = p_clusterView;
        limited = p_limited;
    }

    @Override
    public void run()
    {
        Logger2.Entry logger = Logger2.instance();
        Thread thread = Thread.currentThread();

        for(int i = 0; i < clusterMembers.size(); i ++)
        {
            // The interrupt is checked once per member. Returning here skips the publish step, so
            // the view is not updated from a list that may be only partly filtered.
            if(thread.isInterrupted())
            {
                logger.log(GroupMapFragment2.TAG, "pinsCluster stop");
                return;
            }
            ClusterMember member = (ClusterMember) clusterMembers.get(i);

            // Drop members outside the bounds unless their pin id is listed
            if(!ids.contains(member.getPin().getId()) && bounds != null)
            {
                if(!bounds.contains(member.getPosition()))
                {
                    // Removing an element shifts the later ones down, so i is stepped back to
                    // revisit the same index. For example, after removing index 3, the old index 4
                    // becomes index 3 and is checked next.
                    clusterMembers.remove(i);
                    i--;
                }
            }
        }

        mapFragment.blinkHandler.post(new ClusterPinsPublish(ClusterPinsTask.this));
        logger.log(GroupMapFragment2.TAG, "pinsCluster process");
    }
}
