/*
 * Builds a route query: the builder hands itself to SharedQuery, so the owner, time, keyword and
 * shared filters carry over as set.
 */
package com.alrivel.doweing.model.query;

/**
 * Filters for a group's routes (see SharedQuery).
 */
public class RouteQuery extends SharedQuery {

    private RouteQuery(Builder builder) {
        super(builder);
    }

    public static class Builder extends SharedQuery.Builder<Builder> {
        @Override
        public RouteQuery build() {
            return new RouteQuery(this);
        }
    }
}
