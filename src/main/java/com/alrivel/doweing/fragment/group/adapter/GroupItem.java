/*
 * A tagged record. The private constructor sets only the type and owner, and each static factory
 * fills the one payload field that matches its type, leaving the others null. Pin-based rows share
 * one private helper that also stores the cover; check-in rows add the counts, and media rows
 * reuse that helper with the photo as both cover and media. Readers switch on type and read only
 * the matching fields.
 */
package com.alrivel.doweing.fragment.group.adapter;

import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;

/**
 * One row of the media panel. The order of ItemType gives the adapter's view types.
 */
public class GroupItem {
    /**
     * Adding or reordering constants renumbers every view type after the change.
     */
    public enum ItemType {
        TYPE_CHECK_IN_PIN, TYPE_AUDIO_GUIDE_PIN, TYPE_SPEED_CAM_PIN, TYPE_NORMAL_PIN,
        TYPE_MEDIA, TYPE_POST, TYPE_ROUTE, TYPE_DRAWING
    }

    public final ItemType type;
    public Pin pin;
    public Post post;
    public Route route;
    public Drawing drawing;
    /** The photo of a media row. */
    public Attachment media;
    /** The first image of a pin row, or null. */
    public Attachment cover;
    /** The owner, or null when unknown. */
    public User user;
    /** Check-in rows: {checked in, not checked in}. */
    public int[] counts;
    /** Speed-cam rows: the place name, looked up by the panel; null until then. */
    public String address;

    private GroupItem(ItemType type, User user) {
        this.type = type;
        this.user = user;
    }

    public static GroupItem forPost(Post post, User user) {
        GroupItem item = new GroupItem(ItemType.TYPE_POST, user);
        item.post = post;
        return item;
    }

    public static GroupItem forRoute(Route route, User user) {
        GroupItem item = new GroupItem(ItemType.TYPE_ROUTE, user);
        item.route = route;
        return item;
    }

    public static GroupItem forDrawing(Drawing drawing, User user) {
        GroupItem item = new GroupItem(ItemType.TYPE_DRAWING, user);
        item.drawing = drawing;
        return item;
    }

    private static GroupItem forPin(ItemType type, Pin pin, Attachment cover, User user) {
        GroupItem item = new GroupItem(type, user);
        item.pin = pin;
        item.cover = cover;
        return item;
    }

    /**
     * The array is kept by reference, so later writes to it show in the row.
     */
    public static GroupItem forCheckIn(Pin pin, Attachment cover, User user, int[] counts) {
        GroupItem item = forPin(ItemType.TYPE_CHECK_IN_PIN, pin, cover, user);
        item.counts = counts;
        return item;
    }

    public static GroupItem forAudioGuide(Pin pin, Attachment cover, User user) {
        return forPin(ItemType.TYPE_AUDIO_GUIDE_PIN, pin, cover, user);
    }

    public static GroupItem forSpeedCam(Pin pin, User user) {
        // Speed-cam rows never get a cover; their place name is filled in later through address.
        return forPin(ItemType.TYPE_SPEED_CAM_PIN, pin, null, user);
    }

    public static GroupItem forPin(Pin pin, Attachment cover, User user) {
        return forPin(ItemType.TYPE_NORMAL_PIN, pin, cover, user);
    }

    public static GroupItem forMedia(Attachment media, Pin pin, User user) {
        // The photo becomes the cover too, so code that reads cover for any pin-based row also
        // sees it.
        GroupItem item = forPin(ItemType.TYPE_MEDIA, pin, media, user);
        item.media = media;
        return item;
    }
}
