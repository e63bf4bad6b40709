/*
 * A typed holder for one post-body block: each factory pairs an ElementType with its value, so
 * readers check getType and then cast getValue to the matching class.
 */
package com.alrivel.doweing.model;

import com.alrivel.doweing.model.element.ElementType;

import java.util.ArrayList;

/**
 * One block of a post body: a title, a text, a pin, a route, a drawing, a picture, an audio, a
 * video, a nested list of blocks, or an error block.
 */
public class DrawingElement {

    private final ElementType type;
    /**
     * The value's class follows the type: a String for TITLE and BODY, the model object for POINT
     * through VIDEO, an ArrayList of elements for ARRAY and an ErrorBlock for ERROR.
     */
    private final Object value;

    private DrawingElement(ElementType type, Object value) {
        this.type = type;
        this.value = value;
    }

    public static DrawingElement ofTitle(String title) {
        return new DrawingElement(ElementType.TITLE, title);
    }

    public static DrawingElement ofBody(String body) {
        return new DrawingElement(ElementType.BODY, body);
    }

    /**
     * Chosen by the argument's compile-time type, so any Pin subclass, such as a CheckInPin,
     * becomes a POINT block.
     */
    public static DrawingElement of(Pin pin) {
        return new DrawingElement(ElementType.POINT, pin);
    }

    public static DrawingElement of(Route route) {
        return new DrawingElement(ElementType.ROUTE, route);
    }

    public static DrawingElement of(Drawing drawing) {
        return new DrawingElement(ElementType.DRAWING, drawing);
    }

    public static DrawingElement of(Picture picture) {
        return new DrawingElement(ElementType.PICTURE, picture);
    }

    public static DrawingElement of(Audio audio) {
        return new DrawingElement(ElementType.AUDIO, audio);
    }

    public static DrawingElement of(Video video) {
        return new DrawingElement(ElementType.VIDEO, video);
    }

    public static DrawingElement of(ArrayList<DrawingElement> items) {
        return new DrawingElement(ElementType.ARRAY, items);
    }

    /**
     * An error block for an item of this type that could not be found.
     */
    public static DrawingElement of(ElementType type, long id) {
        // The block's own type is always ERROR; the missing item's type and id go into the
        // ErrorBlock.
        return new DrawingElement(ElementType.ERROR, new ErrorBlock(type, id));
    }

    public ElementType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
