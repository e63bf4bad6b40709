/*
 * Keeps a static list of listeners in a copy-on-write list, so dispatch walks a snapshot of it. A
 * listener added or removed during a dispatch takes effect from the next dispatch.
 */
package com.zenlavik.fnmulticam.page;

import com.zenlavik.fnmulticam.setting.CameraSetting;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the screens that a camera setting has changed (from any thread).
 */
public class SettingsDispatcher {
    public interface Listener {
        void onSettingChanged(CameraSetting setting);
    }

    private static final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public static void dispatch(CameraSetting setting) {
        // Listeners run on the caller's thread in the order they were added. A listener added
        // twice is called twice, and a removal drops only one of its entries.
        for (Listener listener : listeners) {
            listener.onSettingChanged(setting);
        }
    }
}
