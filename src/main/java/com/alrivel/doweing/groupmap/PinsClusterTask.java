/*
 * Filters the cluster member list in place, dropping members whose position lies outside the
 * visible bounds unless their pin id is in the kept list. It then posts a PinsClusterUpdate
 * through the fragment's blinkHandler to push the result into the ClusterPinsView. The thread's
 * interrupt flag is checked before each member, and the elapsed time is logged with a finished or
 * a stopped message.
 */
package com.alrivel.doweing.groupmap;

import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;

import java.util.ArrayList;

  class PinsClusterTask implements Runnable {

    PinsClusterTask(GroupMapFragment groupMapFragment, ArrayList clusterMembers, ArrayList pinIds, com.zenlavik.fnmapkit.model.LatLngBounds visibleBounds, ClusterPinsView pinsView, boolean enableCluster) {
      fragment = groupMapFragment;
      members = clusterMembers;
      keptPinIds = pinIds;
      bounds = visibleBounds;
      clusterView = pinsView;
      clusterEnabled = enableCluster;
    }

    @Override
    public void run() {
      com.alrivel.doweing.util.Logger.Timer timer = com.alrivel.doweing.util.Logger.getLogger();
      String tag;
      String message;
      Thread thread = Thread.currentThread();
      int i = 0;
      do {
        if (i >= members.size()) {
          fragment.blinkHandler.post(new PinsClusterUpdate(this));
          tag = GroupMapFragment.TAG;
          message = "pinsCluster process";
          break;
        }
        // An interrupt ends the loop without posting an update, leaving members partly filtered.
        if (thread.isInterrupted()) {
          tag = GroupMapFragment.TAG;
          message = "pinsCluster stop";
          break;
        }

        // Drop members outside the bounds unless their pin is in the kept list
        ClusterMember member = (ClusterMember) members.get(i);
        if (!keptPinIds.contains(member.getPin().getId())) {
          com.zenlavik.fnmapkit.model.LatLngBounds areaBounds = bounds;
          if (areaBounds != null && !areaBounds.contains(member.getLatLng())) {
            // Stepping back after removal makes the member that shifts into index i get checked:
            // with members A, B, C and only B outside, B is removed at i = 1 and C is then
            // examined at i = 1. A null bounds keeps every member.
            members.remove(i);
            i--;
          }
        }

        i++;
      } while (true);

      timer.log(tag, message);
    }

    final GroupMapFragment fragment;
    final ArrayList members;
    final ArrayList keptPinIds;
    final com.zenlavik.fnmapkit.model.LatLngBounds bounds;
    final ClusterPinsView clusterView;
    final boolean clusterEnabled;
  }
