/*
 * Extends the Options filters with a three-state shared flag set through a generic builder, so
 * subclasses inherit every setter while getting their own builder type back.
 */
package com.alrivel.doweing.model.query;

/**
 * Filters for a group's features: those of Options and whether only shared ones (with a share
 * link) count. The route and drawing queries are of this kind.
 */
public abstract class SharedQuery extends Options {

    private final Boolean shared;

    SharedQuery(Builder<?> builder) {
        super(builder);
        shared = builder.shared;
    }

    /** Whether a feature with this share link passes; null (no filter) lets every one through. */
    public boolean acceptsShared(String shareLink) {
        // True keeps only features with a link and false only those without; any non-null link
        // counts as shared.
        return shared == null || shared == (shareLink != null);
    }

    public abstract static class Builder<B extends Builder<B>> extends Options.Builder<B> {
        private Boolean shared;

        @SuppressWarnings("unchecked")
        public B setShared(Boolean shared) {
            this.shared = shared;
            return (B) this;
        }
    }
}
