package com.alrivel.doweing.fragment.drawing.adapter;

import com.alrivel.doweing.model.Attachment3;

/**
 * This is either the add button, whose file is always null, or a file entry. It can only be built
 * through the two factories.
 */
public class MediaItem {
    public final boolean isAddButton;
    public final Attachment3 file;

    private MediaItem(boolean isButton, Attachment3 f) {
        this.isAddButton = isButton;
        this.file = f;
    }

    public static MediaItem createAddButton() {
        return new MediaItem(true, null);
    }

    public static MediaItem createFileItem(Attachment3 f) {
        return new MediaItem(false, f);
    }
}
