/*
 * Describes one adapter cell: either the add button, which has no picture, or a file entry holding
 * a Picture; the private constructor leaves the two factories as the only way to build one.
 */
package com.alrivel.doweing.fragment.drawing.adapter;

import com.alrivel.doweing.model.Picture;

public class MediaItem {
    public final boolean isAddButton;
    public final Picture file;

    private MediaItem(boolean isButton, Picture f) {
        this.isAddButton = isButton;
        this.file = f;
    }

    public static MediaItem createAddButton() {
        return new MediaItem(true, null);
    }

    public static MediaItem createFileItem(Picture f) {
        return new MediaItem(false, f);
    }
}
