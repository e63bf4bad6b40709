/*
 * Lists the block kinds a post body can hold, with ERROR as a kind of its own.
 */
package com.alrivel.doweing.model.element;

/**
 * The kinds of blocks in a post body.
 */
public enum ElementType {
    TITLE, BODY, POINT, ROUTE, DRAWING, ARRAY, PICTURE, AUDIO, VIDEO, ERROR
}
