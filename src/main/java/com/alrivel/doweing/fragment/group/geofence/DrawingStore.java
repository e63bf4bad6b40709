/*
 * Generic in the item type, so one listener contract serves any kind of watched item with a
 * circle.
 */
package com.alrivel.doweing.fragment.group.geofence;

import java.util.ArrayList;

/**
 * Told by the pin manager when the device's location enters, moves within or leaves the circles
 * of watched items; each call gets the items of one location update.
 */
public interface DrawingStore<T> {
    void onLeftItemCircle(ArrayList<T> items);

    void onEnterItemCircle(ArrayList<T> items);

    void onMovingInItemCircle(ArrayList<T> items);
}
