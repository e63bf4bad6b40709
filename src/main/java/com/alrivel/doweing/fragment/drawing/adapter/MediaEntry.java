/*
 * Wraps a DrawingElement for a list and tags it with an ItemType taken from the element's own
 * type, or marks it as the special content-creator entry. The factories set removable, and the
 * creator entry is never removable. setElement swaps the element later and retags it with the same
 * mapping.
 */
package com.alrivel.doweing.fragment.drawing.adapter;

import com.alrivel.doweing.model.DrawingElement;

public class MediaEntry {
    public final boolean contentCreator;
    public boolean selected = false;
    public final boolean removable;
    public DrawingElement element;
    public ItemType itemType;

    MediaEntry(boolean creator, DrawingElement element, boolean removable) {
        this.contentCreator = creator;
        this.element = element;
        this.removable = removable;

        // The creator flag takes priority over any element; when it is off and the element is
        // null, itemType is left null.
        if (contentCreator) {
            itemType = ItemType.CONTENT_CREATOR;
        } else if (element == null) {
            return;
        } else {
            // An element type not listed in these cases leaves itemType null.
            switch (element.getType()) {
                case TITLE:
                    itemType = ItemType.TITLE;
                    break;
                case BODY:
                    itemType = ItemType.BODY;
                    break;
                case POINT:
                    itemType = ItemType.POINT;
                    break;
                case ROUTE:
                    itemType = ItemType.ROUTE;
                    break;
                case DRAWING:
                    itemType = ItemType.DRAWING;
                    break;
                case ARRAY:
                    itemType = ItemType.ARRAY;
                    break;
                case ERROR:
                    itemType = ItemType.ERROR;
                    break;
            }
        }
    }

    public static MediaEntry createContentCreator() {
        return new MediaEntry(true, null, false);
    }

    public static MediaEntry ofElement(DrawingElement element, boolean removable) {
        return new MediaEntry(false, element, removable);
    }

    /**
     * Setting a null element keeps the previous itemType, and so does a type not listed in the
     * switch, so itemType can still describe an earlier element.
     */
    public void setElement(DrawingElement element) {
        this.element = element;

        if (element != null) {
            switch (element.getType()) {
                case TITLE:
                    itemType = ItemType.TITLE;
                    break;
                case BODY:
                    itemType = ItemType.BODY;
                    break;
                case POINT:
                    itemType = ItemType.POINT;
                    break;
                case ROUTE:
                    itemType = ItemType.ROUTE;
                    break;
                case DRAWING:
                    itemType = ItemType.DRAWING;
                    break;
                case ARRAY:
                    itemType = ItemType.ARRAY;
                    break;
                case ERROR:
                    itemType = ItemType.ERROR;
                    break;
            }
        }
    }

    /**
     * One value for each element type handled in the switches, plus CONTENT_CREATOR for the entry
     * made by createContentCreator.
     */
    public enum ItemType {
        CONTENT_CREATOR,
        TITLE,
        BODY,
        POINT,
        ROUTE,
        DRAWING,
        ARRAY,
        ERROR
    }
}
