/*
 * Plain value object whose four public fields are set once in the constructor and never change;
 * userId is a boxed Long, so it may be null.
 */
package com.alrivel.doweing.fragment.group;

import com.alrivel.doweing.model.Attachment;
import com.zenlavik.fnmapkit.model.LatLng;

/**
 * A photo of the media panel handed to the viewer: the attachment, the title and owner of its pin
 * and the pin's position.
 */
public class MediaItem {
    public final Attachment attachment;
    public final String title;
    public final Long userId;
    public final LatLng position;

    public MediaItem(Attachment attachment, String title, Long userId, LatLng position) {
        this.attachment = attachment;
        this.title = title;
        this.userId = userId;
        this.position = position;
    }
}
