package com.alrivel.doweing.audio;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alrivel.doweing.audio.callback.SharingCallback;
import com.alrivel.doweing.audio.entity.SharingItem;
import com.alrivel.doweing.audio.listener.DisplayCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The groups the user shares the location with, each until its end time. A change is offered to
 * the caller first (SharingCallback) and takes effect when the caller runs the given completion.
 */
public class SettingsStore {

    private static SettingsStore instance;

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

    private void change(Activity activity, final ArrayList<SharingItem> items, SharingCallback callback, final boolean start) {
        if (!canShare(activity)) {
            callback.onResult(false, () -> { });
            return;
        }
        callback.onResult(true, () -> {
            ArrayList<Long> ids = new ArrayList<>();
            synchronized (this) {
                for (SharingItem item : items) {
                    sharingItems.put(item.getGroupId(), item);
                    ids.add(item.getGroupId());
                }
            }
            for (DisplayCache listener : listeners) {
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
}
