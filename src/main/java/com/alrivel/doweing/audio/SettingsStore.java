/*
 * Holds the groups the user shares location with and proxies a TrackRecorder. Start, update and
 * stop of sharing run in two phases. The caller's SharingCallback hears confirmed or not, together
 * with a Runnable, and only running that Runnable changes the map and notifies DisplayCache
 * listeners. Expired items are pruned lazily whenever the map is read. Per-group settings and id
 * sets live in a "group_settings" preferences file. The recorder's listeners are reached through
 * the account-listener methods.
 */
package com.alrivel.doweing.audio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alrivel.doweing.audio.callback.SharingCallback;
import com.alrivel.doweing.audio.entity.SharingItem;
import com.alrivel.doweing.audio.listener.DisplayCache;
import com.alrivel.doweing.audio.listener.RouteSaveCallback;
import com.alrivel.doweing.manager.record.DisplayRecord;
import com.alrivel.doweing.model.BaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The groups the user shares the location with, each until its end time. A change is offered to
 * the caller first (SharingCallback) and takes effect when the caller runs the given completion.
 */
public class SettingsStore {

    private static SettingsStore instance;

    /**
     * Keyed by group id, so a new item for a group replaces the old one; access is guarded by this
     * object's lock.
     */
    private final HashMap<Long, SharingItem> sharingItems = new HashMap<>();
    private final CopyOnWriteArrayList<DisplayCache> listeners = new CopyOnWriteArrayList<>();

    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    public void addListener(DisplayCache listener) {
        listeners.add(listener);
    }

    public void removeListener(DisplayCache listener) {
        listeners.remove(listener);
    }

    /**
     * The sharing of each group whose end time has not passed.
     */
    public synchronized HashMap<Long, SharingItem> getSharingItems() {
        // Pruning happens here rather than on a timer: an item whose end time is now or earlier is
        // removed for good. The caller gets a copy, so editing it does not touch the store.
        long now = System.currentTimeMillis();
        for (Iterator<SharingItem> items = sharingItems.values().iterator(); items.hasNext(); ) {
            if (items.next().getEndTime() <= now) {
                items.remove();
            }
        }
        return new HashMap<>(sharingItems);
    }

    public ArrayList<Long> getSharingGroupIds() {
        return new ArrayList<>(getSharingItems().keySet());
    }

    /**
     * Sharing needs the location permission, which is asked for when missing: the caller then
     * hears false.
     */
    private static boolean canShare(Activity activity) {
        // When permission is missing, the system prompt is started with request code 0, and this
        // class does not handle its answer; the user must retry the action after granting.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        return false;
    }

    public void startSharing(Activity activity, final SharingItem item, SharingCallback callback) {
        ArrayList<SharingItem> items = new ArrayList<>();
        items.add(item);
        change(activity, items, callback, true);
    }

    /**
     * Sets new end times for groups already sharing.
     */
    public void updateSharingItems(Activity activity, ArrayList<SharingItem> items, SharingCallback callback) {
        change(activity, items, callback, false);
    }

    /**
     * Without permission the callback hears false with an empty Runnable, and nothing changes.
     * With it, nothing changes either until the caller runs the Runnable.
     */
    private void change(Activity activity, final ArrayList<SharingItem> items, SharingCallback callback, final boolean start) {
        if (!canShare(activity)) {
            callback.onResult(false, () -> { });
            return;
        }
        callback.onResult(true, () -> {
            ArrayList<Long> ids = new ArrayList<>();
            // The lock is released before listeners run, because getSharingItems, called below for
            // updates, takes the same lock.
            synchronized (this) {
                for (SharingItem item : items) {
                    sharingItems.put(item.getGroupId(), item);
                    ids.add(item.getGroupId());
                }
            }
            for (DisplayCache listener : listeners) {
                // Start listeners hear only the ids just added, while update listeners get a fresh
                // pruned snapshot of all groups; an updated item whose end time has already passed
                // is pruned before they see it.
                if (start) {
                    listener.onSharingGroupsStarted(ids);
                } else {
                    listener.onSharingGroupsUpdated(getSharingItems());
                }
            }
        });
    }

    public void stopSharing(Long groupId, SharingCallback callback) {
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(groupId);
        stop(ids, callback);
    }

    public void stopAllSharing(SharingCallback callback) {
        stop(getSharingGroupIds(), callback);
    }

    /**
     * Stopping needs no permission and is always confirmed; ids that are not sharing are simply
     * ignored by removeAll.
     */
    private void stop(final ArrayList<Long> ids, SharingCallback callback) {
        callback.onResult(true, () -> {
            synchronized (this) {
                sharingItems.keySet().removeAll(ids);
            }
            for (DisplayCache listener : listeners) {
                listener.onSharingGroupsStopped(ids);
            }
        });
    }

    /**
     * This store's track methods below only pass through to this recorder.
     */
    private final TrackRecorder recorder = new TrackRecorder();
    private Long currentGroupId;

    /** The group whose map is showing, or null. */
    public void setCurrentGroupId(Long groupId) {
        currentGroupId = groupId;
    }

    public Long getCurrentGroupId() {
        return currentGroupId;
    }

    /** Groups where the member checks in automatically on entering a check-in pin's range. */
    public ArrayList<Long> getCheckedInIds() {
        return idsOf("auto_check_in_groups");
    }

    /** Groups whose check-in prompts are off. */
    public ArrayList<Long> getMutedGroupIds() {
        return idsOf("muted_groups");
    }

    private static SharedPreferences preferences() {
        return BaseManager.getAppContext().getSharedPreferences("group_settings", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    /**
     * The ids are kept as a string set in preferences; an entry that is not a number makes
     * parseLong throw. A missing key gives an empty list.
     */
    private static ArrayList<Long> idsOf(String key) {
        ArrayList<Long> ids = new ArrayList<>();
        for (String id : preferences().getStringSet(key, new HashSet<String>())) {
            ids.add(Long.parseLong(id));
        }
        return ids;
    }

    /** Starts recording a track in the group; a track already being recorded is dropped. */
    public void start(long groupId) {
        recorder.start(groupId);
    }

    public void pause() {
        recorder.pause();
    }

    public void resume() {
        recorder.resume();
    }

    public void cancel() {
        recorder.cancel();
    }

    /** Ends the recording and hands the track to the callback. */
    public void finish(RouteSaveCallback callback) {
        recorder.finish(callback);
    }

    public void addAccountListener(DisplayRecord listener) {
        recorder.listeners.add(listener);
    }

    public void removeAccountListener(DisplayRecord listener) {
        recorder.listeners.remove(listener);
    }
}
