/*
 * Holds one page of the media viewer as an immutable value: every field is final and set only in
 * the constructor. FilterDialog reads ownerName, title, subtitle and attachment, leaving out of
 * the caption whichever of the first three is null.
 */
package com.alrivel.doweing.base.media;

import com.alrivel.doweing.model.Attachment;
import com.zenlavik.fnmapkit.model.LatLng;

/**
 * One page of the media viewer: its place in the list, who made it, a title and a subtitle, where
 * it was taken and the attachment itself.
 */
public class ListItem {
    public final int index;
    public final String ownerName;
    public final String title;
    public final String subtitle;
    public final LatLng position;
    public final Attachment attachment;
    public final boolean deletable;

    public ListItem(int index, String ownerName, String title, String subtitle, LatLng position, Attachment attachment,
                    boolean deletable) {
        this.index = index;
        this.ownerName = ownerName;
        this.title = title;
        this.subtitle = subtitle;
        this.position = position;
        this.attachment = attachment;
        this.deletable = deletable;
    }
}
