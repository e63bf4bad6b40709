/*
 * Records the element type and id of the item a post body pointed at, so the block can be shown in
 * its place.
 */
package com.alrivel.doweing.model;

import com.alrivel.doweing.model.element.ElementType;

/**
 * Stands in a post body for a pin, route or drawing that is not in the local store.
 */
public class ErrorBlock {

    private final ElementType type;
    private final Long id;

    ErrorBlock(ElementType type, Long id) {
        this.type = type;
        this.id = id;
    }

    public ElementType getType() {
        return type;
    }

    public Long getId() {
        return id;
    }
}
