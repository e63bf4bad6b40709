/*
 * Builds a drawing query: the builder passes itself to SharedQuery's constructor, so the owner,
 * time, keyword and shared filters all come through as set.
 */
package com.alrivel.doweing.model.query;

/**
 * Filters for a group's drawings (see SharedQuery).
 */
public class DrawingQuery extends SharedQuery {

    private DrawingQuery(Builder builder) {
        super(builder);
    }

    public static class Builder extends SharedQuery.Builder<Builder> {
        @Override
        public DrawingQuery build() {
            return new DrawingQuery(this);
        }
    }
}
