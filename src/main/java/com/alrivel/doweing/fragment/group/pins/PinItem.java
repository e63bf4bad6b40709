/*
 * Holds per-pin state that PinManager updates on each location: PinManager sets inside, update()
 * records each distance while the device is inside, and leave() resets the pass detection when the
 * device exits.
 */
package com.alrivel.doweing.fragment.group.pins;

import com.alrivel.doweing.model.Pin;

/**
 * A pin watched by the pin manager: its circle, the device's last distance from its centre and
 * whether the device has passed the centre since it entered.
 */
public class PinItem {
    public final long id;
    public final Pin pin;
    public final Long userId;
    final int range;
    boolean inside;
    /**
     * -1 until the first update(); leave() keeps the last value.
     */
    private float distance = -1;
    /**
     * Smallest distance since entering; MAX_VALUE means none yet.
     */
    private float nearest = Float.MAX_VALUE;
    private boolean passedCenter;
    /**
     * Only changed through setHandled; leave() does not reset it.
     */
    private boolean handled;

    PinItem(Pin pin, int range) {
        this.id = pin.getId();
        this.pin = pin;
        this.userId = pin.getUserId();
        this.range = range;
    }

    /** Metres from the device to the pin at the last update. */
    public float getDistance() {
        return distance;
    }

    /** The device came nearer and now moves away again. */
    public boolean isPassedCenter() {
        return passedCenter;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    /** Takes a new distance; passing the centre is seen once it grows by 5 m over the nearest. */
    void update(float distance) {
        this.distance = distance;
        nearest = Math.min(nearest, distance);
        // Not latched: readings 30, 12 and 18 give nearest 12, and 18 > 17 makes it true; a later
        // 15 makes it false again.
        passedCenter = distance > nearest + 5;
    }

    void leave() {
        inside = false;
        nearest = Float.MAX_VALUE;
        passedCenter = false;
    }

    @Override
    public String toString() {
        return "PinItem{" + id + ", " + pin.getPinType() + ", range " + range + "}";
    }
}
