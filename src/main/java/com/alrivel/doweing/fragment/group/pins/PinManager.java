/*
 * Keeps the watched pins by id in insertion order. updateMyLocation measures the device's distance
 * to each pin, updates each PinItem's inside flag and pass detection, and reports the changes to
 * the listener in three lists. remove() and updatePin() report a leave themselves when the device
 * was inside, and updatePin() replays the last location so the new circle applies at once.
 */
package com.alrivel.doweing.fragment.group.pins;

import android.location.Location;

import com.alrivel.doweing.fragment.group.geofence.DrawingStore;
import com.alrivel.doweing.model.AudioGuidePin;
import com.alrivel.doweing.model.CheckInPin;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.SpeedCamPin;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Geofence of the group map: watches the check-in, audio-guide and speed-camera pins, each with
 * the circle of its range, and on every location of the device tells its listener which circles
 * were left, entered and moved within.
 */
public class PinManager {

    private final DrawingStore<PinItem> listener;
    private final LinkedHashMap<Long, PinItem> items = new LinkedHashMap<>();
    /**
     * The last location seen, replayed by updatePin(); null until the first update.
     */
    private Location lastLocation;

    public PinManager(DrawingStore<PinItem> listener) {
        this.listener = listener;
    }

    /** Watches a pin that has a circle; other pins are ignored. */
    public void add(Pin pin) {
        int range = rangeOf(pin);
        // A pin id already watched keeps its first PinItem; a range of zero or less means no
        // circle.
        if (range > 0 && !items.containsKey(pin.getId())) {
            items.put(pin.getId(), new PinItem(pin, range));
        }
    }

    public void remove(Pin pin) {
        PinItem item = items.remove(pin.getId());
        // A leave is reported only for a pin the device was inside.
        if (item != null && item.inside) {
            ArrayList<PinItem> left = new ArrayList<>();
            left.add(item);
            listener.onLeftItemCircle(left);
        }
    }

    /** A changed pin is watched again with its new circle. */
    public void updatePin(Pin pin) {
        // The new PinItem starts outside, so a pin the device is still in is reported left by
        // remove() and then entered by the replay below.
        remove(pin);
        add(pin);
        if (lastLocation != null) {
            updateMyLocation(lastLocation);
        }
    }

    public void updateMyLocation(Location location) {
        lastLocation = location;
        ArrayList<PinItem> left = new ArrayList<>();
        ArrayList<PinItem> entered = new ArrayList<>();
        ArrayList<PinItem> moving = new ArrayList<>();
        float[] results = new float[1];
        for (PinItem item : items.values()) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    item.pin.getLatitude(), item.pin.getLongitude(), results);
            // distanceBetween fills results[0] with metres; the edge counts as inside, e.g. 100 m
            // on a 100 m range.
            boolean inside = results[0] <= item.range;
            if (inside) {
                // On entry, this first reading inside also starts the nearest distance.
                item.update(results[0]);
                if (item.inside) {
                    moving.add(item);
                } else {
                    item.inside = true;
                    entered.add(item);
                }
            } else if (item.inside) {
                item.leave();
                left.add(item);
            }
        }
        // The listener always hears left before entered before moving, and never gets an empty
        // list.
        if (left.size() > 0) {
            listener.onLeftItemCircle(left);
        }
        if (entered.size() > 0) {
            listener.onEnterItemCircle(entered);
        }
        if (moving.size() > 0) {
            listener.onMovingInItemCircle(moving);
        }
    }

    private static int rangeOf(Pin pin) {
        if (pin instanceof CheckInPin) {
            return ((CheckInPin) pin).getRange();
        } else if (pin instanceof AudioGuidePin) {
            return ((AudioGuidePin) pin).getRange();
        } else if (pin instanceof SpeedCamPin) {
            return ((SpeedCamPin) pin).getRange();
        }
        return 0;
    }
}
