/*
 * Applies the result of a PinsFilterTask to its cluster view. Compact mode is used only when it
 * was requested and more than 50 items remain. The task then clears the view, loads the filtered
 * items, adds the fragment's search result if there is one, redraws, and logs under the fragment
 * tag.
 */
package com.alrivel.doweing.groupmap;

import com.alrivel.doweing.util.Logger2;

class ClusterRefreshTask implements Runnable {
    final PinsFilterTask filterTask;

    ClusterRefreshTask(PinsFilterTask filterTask) {
        this.filterTask = filterTask;
    }

    @Override
    public void run() {
        Logger2.Timer logger = Logger2.getLogger();
        filterTask.clusterView.setCompact(filterTask.compact && filterTask.items.size() > 50);
        filterTask.clusterView.clear();
        filterTask.clusterView.setItems(filterTask.items);
        if (filterTask.fragment.searchResultItem != null) {
            filterTask.clusterView.setSearchItem(filterTask.fragment.searchResultItem);
        }
        filterTask.clusterView.refresh();
        logger.log(PreviewMapFragment.TAG, "pinsCluster");
    }
}
