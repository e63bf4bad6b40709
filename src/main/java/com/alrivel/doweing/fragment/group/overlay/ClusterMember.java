package com.alrivel.doweing.fragment.group.overlay;

import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Pin;
import com.zenlavik.fnmapkit.model.LatLng;

/**
 * One item of a cluster layer on the group map: a member with a position, a pin, or the marker of
 * a searched place. The layer it is in keeps it clustered with its neighbours unless it is set
 * not clusterable; its flags say how the layer's renderer draws it.
 */
public class ClusterMember {

    public enum Type {
        TYPE_MEMBER, TYPE_PIN, TYPE_PLACE
    }

    public final Type type;
    public final GroupMember memberInfo;
    public Pin pin;
    private LatLng position;
    private float speed;
    private boolean blinking;
    private boolean clusterable = true;
    private boolean selected;
    private boolean featured;
    private float alpha = 1f;
    private boolean visible = true;

    /** The marker of a searched place. */
    public ClusterMember(LatLng position) {
        this(Type.TYPE_PLACE, null, null, position);
    }

    public ClusterMember(Pin pin, LatLng position) {
        this(Type.TYPE_PIN, null, pin, position);
    }

    /** A member; a negative speed is unknown. */
    public ClusterMember(GroupMember member, LatLng position, float speed, boolean blinking) {
        this(Type.TYPE_MEMBER, member, null, position);
        this.speed = speed;
        this.blinking = blinking;
    }

    private ClusterMember(Type type, GroupMember member, Pin pin, LatLng position) {
        this.type = type;
        this.memberInfo = member;
        this.pin = pin;
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public Pin getPin() {
        return pin;
    }

    public void setPin(Pin pin) {
        this.pin = pin;
    }

    public float getSpeed() {
        return speed;
    }

    public boolean isBlinking() {
        return blinking;
    }

    public boolean isClusterable() {
        return clusterable;
    }

    public void setClusterable(boolean clusterable) {
        this.clusterable = clusterable;
    }

    /** Kept out of its cluster (false) or let back in (true) while it is featured or selected. */
    public void setFocused(boolean focused) {
        clusterable = focused;
    }

    /** Lets the item back into its cluster after setFocused(false), or takes it out again. */
    public void toggle() {
        clusterable = !clusterable;
    }

    /** Featured by the selection: the item belongs to a shown post. */
    public boolean isFocused() {
        return featured;
    }

    /** Selected on its layer. */
    public boolean isHighlighted() {
        return selected;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isVisible() {
        return visible;
    }

    /** The blink state of a member marker: its transparency and whether it shows at all. */
    public void setState(float alpha, boolean visible) {
        this.alpha = alpha;
        this.visible = visible;
    }

    boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    boolean isFeatured() {
        return featured;
    }

    void setFeatured(boolean featured) {
        this.featured = featured;
    }

    /** The id this item stands for on its layer: the member's, the pin's or none. */
    long getKey() {
        if (memberInfo != null) {
            return memberInfo.getId();
        }
        return pin != null ? pin.getId() : -1;
    }

    @Override
    public String toString() {
        return "ClusterMember{" + type + ", " + getKey() + ", " + position + "}";
    }
}
