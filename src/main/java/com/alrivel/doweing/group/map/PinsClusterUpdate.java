/*
 * Applies a PinsClusterFilter result to its cluster view: it sets the clustered mode, replaces the
 * pins with the filtered list, adds the fragment's group marker when one exists, then commits.
 */
package com.alrivel.doweing.group.map;

import com.alrivel.doweing.util.Logger2;

class PinsClusterUpdate implements Runnable {

    final PinsClusterFilter filter;

    PinsClusterUpdate(PinsClusterFilter filter) {
        this.filter = filter;
    }

    @Override
    public void run() {
        Logger2.Timer log = Logger2.startTimer();

        // Clustering only kicks in above 50 pins
        filter.clusterView.setClustered(filter.clustered && filter.pins.size() > 50);

        // Clearing first makes this a full replacement, so pins the filter dropped leave the view;
        // commit comes after all adds.
        filter.clusterView.clear();
        filter.clusterView.addPins(filter.pins);
        if (filter.fragment.groupMarkerHolder != null) {
            filter.clusterView.addGroupMarker(filter.fragment.groupMarkerHolder);
        }
        filter.clusterView.commit();

        log.log(GroupMapFragment.TAG, "pinsCluster");
    }
}
