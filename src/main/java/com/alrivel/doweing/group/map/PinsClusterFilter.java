/*
 * Trims a pin list to the given map bounds, then posts PinsClusterUpdate on the fragment's
 * blinkHandler to redraw the cluster view. It removes entries from the passed pins list itself,
 * and the update reads that same list. An interrupt ends the loop and skips the update.
 */
package com.alrivel.doweing.group.map;

import com.zenlavik.fnmapkit.model.LatLngBounds;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.util.Logger2;

import java.util.ArrayList;

class PinsClusterFilter implements Runnable {

    final GroupMapFragment fragment;
    final ArrayList pins;
    final ArrayList visibleIds;
    final LatLngBounds bounds;
    final ClusterPinsView clusterView;
    final boolean clustered;

    PinsClusterFilter(GroupMapFragment fragment, ArrayList pins, ArrayList visibleIds, LatLngBounds bounds, ClusterPinsView clusterView, boolean clustered) {
        this.fragment = fragment;
        this.pins = pins;
        this.visibleIds = visibleIds;
        this.bounds = bounds;
        this.clusterView = clusterView;
        this.clustered = clustered;
    }

    @Override
    public void run() {
        Logger2.Timer log = Logger2.startTimer();
        for (int i = 0; i < pins.size(); i++) {
            // On interrupt it returns before posting anything, so the cluster view keeps its
            // previous contents.
            if (Thread.currentThread().isInterrupted()) {
                log.log(GroupMapFragment.TAG, "pinsCluster stop");
                return;
            }

            // Drop pins outside the bounds unless their id is kept visible
            ClusterMember member = (ClusterMember) pins.get(i);
            if(!visibleIds.contains(member.getItem().getId())){
                // A null bounds keeps every pin.
                if (bounds != null && !bounds.contains(member.getPosition())) {
                    pins.remove(i);
                    // Steps back so the element that shifted into index i is checked next; for
                    // example, removing index 3 of 10 pins leaves 9 and rechecks index 3.
                    i--;
                }
            }
        }
        // The update is only posted after the whole list has been filtered.
        fragment.blinkHandler.post(new PinsClusterUpdate(this));

        log.log(GroupMapFragment.TAG, "pinsCluster process");
    }
}
