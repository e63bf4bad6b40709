/*
 * Tagged row value for the pin panel list. The type is fixed at creation and says which public
 * fields a row uses, and the private constructor forces creation through the static factories.
 * Each factory fills only the fields its type reads and leaves the rest null. Header, check-in
 * list and more rows carry no data.
 */
package com.alrivel.doweing.fragment.group.adapter;

import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Picture;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.Video;

/**
 * One row of the pin panel's list.
 */
public class PinItem {
    public enum ItemType {
        TYPE_HEADER, TYPE_FILE, TYPE_MEDIA, TYPE_CHECK_STATUS, TYPE_CHECK_IN_LIST,
        TYPE_COMMENT_INPUT, TYPE_COMMENT, TYPE_MORE
    }

    public final ItemType type;
    /**
     * Filled by ofMedia, whose parameter is a Picture, so a Picture must be assignable to
     * Attachment.
     */
    public Attachment media;
    public Video file;
    /**
     * Set by comment, check status and comment input rows; null for every other type.
     */
    public GroupMember member;
    public PostComment comment;
    public Pin pin;

    private PinItem(ItemType type) {
        this.type = type;
    }

    public static PinItem header() {
        return new PinItem(ItemType.TYPE_HEADER);
    }

    public static PinItem ofFile(Video file) {
        PinItem item = new PinItem(ItemType.TYPE_FILE);
        item.file = file;
        return item;
    }

    public static PinItem ofMedia(Picture media) {
        PinItem item = new PinItem(ItemType.TYPE_MEDIA);
        item.media = media;
        return item;
    }

    /**
     * Both values are stored as given; the factory checks neither for null.
     */
    public static PinItem ofComment(PostComment comment, GroupMember member) {
        PinItem item = new PinItem(ItemType.TYPE_COMMENT);
        item.comment = comment;
        item.member = member;
        return item;
    }

    /** The member's own check-in state; checkIn is the member's check-in card when known. */
    public static PinItem ofCheckStatus(PostComment checkIn, GroupMember member, Pin pin) {
        PinItem item = new PinItem(ItemType.TYPE_CHECK_STATUS);
        item.comment = checkIn;
        item.member = member;
        item.pin = pin;
        return item;
    }

    public static PinItem ofCheckInList() {
        return new PinItem(ItemType.TYPE_CHECK_IN_LIST);
    }

    /**
     * Carries only the member who will write the comment.
     */
    public static PinItem ofCommentInput(GroupMember member) {
        PinItem item = new PinItem(ItemType.TYPE_COMMENT_INPUT);
        item.member = member;
        return item;
    }

    public static PinItem more() {
        return new PinItem(ItemType.TYPE_MORE);
    }
}
