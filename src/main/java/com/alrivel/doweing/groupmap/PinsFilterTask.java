/*
 * Filters a list of cluster members down to those inside the given bounds, keeping the selected
 * member wherever it lies. It then posts a ClusterRefreshTask through the fragment's blinkHandler
 * to apply the result. The list is edited in place, and the refresh reads that same list.
 */
package com.alrivel.doweing.groupmap;

import com.zenlavik.fnmapkit.geo.LatLngBounds;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.util.Logger2;

import java.util.ArrayList;

class PinsFilterTask implements Runnable {
    final PreviewMapFragment fragment;
    final ArrayList items;
    final LatLngBounds bounds;
    final ClusterPinsView clusterView;
    final boolean compact;
    final ClusterMember selected;

    PinsFilterTask(PreviewMapFragment fragment, ArrayList items, ClusterMember currentP,
                   LatLngBounds bounds,
                   ClusterPinsView clusterView, boolean compact) {
        this.fragment = fragment;
        this.items = items;
        this.selected = currentP;
        this.bounds = bounds;
        this.clusterView = clusterView;
        this.compact = compact;
    }

    @Override
    public void run() {
        Thread thread = Thread.currentThread();
        Logger2.Timer logger = Logger2.getLogger();
        int i = 0;
        String info;
        // drop every item outside the bounds, except the selected one
        while (i < items.size()) {
            if (thread.isInterrupted()) {
                info = "pinsCluster stop";
                logger.log(PreviewMapFragment.TAG, info);
                return;
            }

            ClusterMember currentMember = (ClusterMember) items.get(i);
            if (!currentMember.equals(selected) &&
                    !bounds.contains(currentMember.getPosition())) {
                items.remove(i);
                // Stepping back cancels the increment below, so the element shifted into slot i is
                // checked next. With [A, B, C] and B outside the bounds at i = 1, removal gives
                // [A, C], and i is 1 again for C.
                --i;
            }
            ++i;
        }

        info = "pinsCluster process";

        //update cluster
        fragment.blinkHandler.post(new ClusterRefreshTask(this));

        logger.log(PreviewMapFragment.TAG, info);
    }
}
