/*
 * Filters a list of cluster members in place. A member stays when its pin id is in pinIds or its
 * position lies inside bounds, and a null bounds keeps every member. When the list is finished,
 * PinsClusterPostTask is posted to blinkHandler to display the result. Thread interruption is
 * checked before each member; if it is set, the loop stops and logs a stop message, nothing is
 * posted, and pins is left partly filtered.
 */
package com.alrivel.doweing.fragment.group;

import java.util.ArrayList;

import com.zenlavik.fnmapkit.model.LatLngBounds;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.util.Logger2;

class PinsClusterFilterTask implements Runnable {
    final GroupMapFragment fragment;
    /**
     * pins is changed in place and later read by PinsClusterPostTask, so the caller's list loses
     * the removed members.
     */
    final ArrayList pins;
    final ArrayList pinIds;
    final LatLngBounds bounds;
    final ClusterPinsView clusterView;
    final boolean dense;

    PinsClusterFilterTask(GroupMapFragment fragment, ArrayList pins, ArrayList pinIds, LatLngBounds bounds, ClusterPinsView clusterView, boolean dense) {
        this.fragment = fragment;
        this.pins = pins;
        this.pinIds = pinIds;
        this.bounds = bounds;
        this.clusterView = clusterView;
        this.dense = dense;
    }

    @Override
    public void run() {
        Logger2.Timer trace = Logger2.startTimer();
        String message = "pinsCluster process";
        String tag = GroupMapFragment.TAG;
        int index = 0;
        while (true)
        {
            // The end check comes before the interruption check, so a fully scanned list is still
            // posted even if the thread was interrupted at that point.
            if (index >= pins.size())
            {
                this.fragment.blinkHandler.post(new PinsClusterPostTask(this));
                break;
            }
            if (Thread.currentThread().isInterrupted())
            {
                message = "pinsCluster stop";
                break;
            }
            ClusterMember member = (ClusterMember) pins.get(index);
            // listed pins are always kept; others only while inside the bounds
            if (!pinIds.contains(member.getPin().getId()) && this.bounds != null && !this.bounds.contains(member.getPosition())) {
                pins.remove(index);
                // The decrement cancels the increment below, so the same index next holds the
                // following member; e.g. removing index 2 of 5 leaves index 2 for the next check.
                index--;
            }
            index++;
        }
        trace.log(tag, message);
    }
}
