package com.alrivel.doweing.model.query;

/**
 * Filters for a group's features: those of Options and whether only shared ones (with a share
 * link) count.
 */
public class RouteQuery extends Options {

    private final Boolean shared;

    private RouteQuery(Builder builder) {
        super(builder);
        shared = builder.shared;
    }

    /** Whether a feature with this share link passes; null (no filter) lets every one through. */
    public boolean acceptsShared(String shareLink) {
        return shared == null || shared == (shareLink != null);
    }

    public static class Builder extends Options.Builder<Builder> {
        private Boolean shared;

        public Builder setShared(Boolean shared) {
            this.shared = shared;
            return this;
        }

        @Override
        public RouteQuery build() {
            return new RouteQuery(this);
        }
    }
}
