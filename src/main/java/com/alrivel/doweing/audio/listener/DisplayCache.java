/*
 * Notified by SettingsStore after a confirmed change is applied; updates carry a full pruned
 * snapshot, not just the changed groups.
 */
package com.alrivel.doweing.audio.listener;

import com.alrivel.doweing.audio.entity.SharingItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hears which groups the user's location is shared with.
 */
public interface DisplayCache {

    void onSharingGroupsStarted(ArrayList<Long> sharingGroups);

    void onSharingGroupsUpdated(HashMap<Long, SharingItem> sharingGroups);

    void onSharingGroupsStopped(ArrayList<Long> stoppedGroups);
}
