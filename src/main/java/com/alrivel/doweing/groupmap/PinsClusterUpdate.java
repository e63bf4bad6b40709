/*
 * Applies a finished PinsClusterTask to its ClusterPinsView. Clustering is turned on only when the
 * task allows it and more than 50 members remain, so 50 members leaves it off and 51 turns it on.
 * The view is then cleared, given the filtered pins, given the selected marker when markerOverlay
 * exists, and committed last.
 */
package com.alrivel.doweing.groupmap;

    class PinsClusterUpdate implements Runnable {

      PinsClusterUpdate(PinsClusterTask task) {
        clusterTask = task;
      }

      @Override
      public void run() {
        com.alrivel.doweing.util.Logger.Timer timer = com.alrivel.doweing.util.Logger.getLogger();
        PinsClusterTask task = clusterTask;
        task.clusterView.setClusterEnabled(task.clusterEnabled && task.members.size() > 50);
        clusterTask.clusterView.clear();
        PinsClusterTask pinsTask = clusterTask;
        pinsTask.clusterView.setPins(pinsTask.members);
        if (clusterTask.fragment.markerOverlay != null) {
          PinsClusterTask markerTask = clusterTask;
          markerTask.clusterView.setSelectedMarker(markerTask.fragment.markerOverlay);
        }
        clusterTask.clusterView.commit();
        timer.log(GroupMapFragment.TAG, "pinsCluster");
      }

      final PinsClusterTask clusterTask;
    }
