/*
 * Holds three optional post filters, fixed at build time and exposed only through getters, so
 * applying them is left to whoever reads the values. Unlike Options, it has no accepts method and
 * its builder is not generic, so it cannot be extended with chained setters.
 */
package com.alrivel.doweing.model.query;

/**
 * Filters for stored posts; a null filter lets every post through.
 */
public class PostQueryOptions {

    private final Boolean isOwn;
    private final long[] createdRange;
    private final String[] titles;

    /**
     * The arrays are stored as given, so changes a caller makes to them after build show through
     * the getters.
     */
    private PostQueryOptions(Builder builder) {
        isOwn = builder.isOwn;
        createdRange = builder.createdRange;
        titles = builder.titles;
    }

    /**
     * True: only the signed-in user's posts; false: only the others'.
     */
    public Boolean getIsOwn() {
        return isOwn;
    }

    /**
     * [begin, end] of the created time.
     */
    public long[] getCreatedRange() {
        return createdRange;
    }

    /**
     * Words that the title must all contain, in any case.
     */
    public String[] getTitles() {
        return titles;
    }

    public static class Builder {
        private Boolean isOwn;
        private long[] createdRange;
        private String[] titles;

        public Builder setIsOwn(Boolean isOwn) {
            this.isOwn = isOwn;
            return this;
        }

        public Builder setCreatedRange(long[] createdRange) {
            this.createdRange = createdRange;
            return this;
        }

        public Builder setTitles(String[] titles) {
            this.titles = titles;
            return this;
        }

        public PostQueryOptions build() {
            return new PostQueryOptions(this);
        }
    }
}
