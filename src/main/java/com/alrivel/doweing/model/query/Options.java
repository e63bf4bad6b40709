/*
 * Holds owner, creation-time and keyword filters, set through a generic builder and checked
 * together by accepts. The builder's type parameter lets subclass builders chain these setters and
 * still get their own type back, so the PinQuery and SharedQuery builders reuse them before
 * calling their own build.
 */
package com.alrivel.doweing.model.query;

import com.alrivel.doweing.model.SessionManager;

import java.util.Locale;

/**
 * Filters for a group's items; a null filter lets every item through. The pin, route and drawing
 * queries add their own filters to these.
 */
public class Options {

    private final Boolean mine;
    private final long[] timeRange;
    private final String[] keywords;

    Options(Builder<?> builder) {
        mine = builder.mine;
        timeRange = builder.timeRange;
        keywords = builder.keywords;
    }

    /**
     * Whether an item of this owner, creation time (ms) and title passes the filters: only the
     * signed-in user's items (mine true) or only the others' (false), created within [begin, end],
     * with a title containing every keyword in any case.
     */
    public boolean accepts(Long userId, long createdTime, String title) {
        // The current user id is read on every call, so a sign-in change between calls changes the
        // result; an item with a null owner never counts as the user's own.
        if (mine != null) {
            Long me = SessionManager.getInstance().getCurrentUserId();
            boolean own = userId != null && userId.equals(me);
            if (own != mine) {
                return false;
            }
        }
        // Both ends are inclusive: with the range {1000, 2000}, times 1000 and 2000 pass and 2001
        // fails. The array must hold at least two values.
        if (timeRange != null && (createdTime < timeRange[0] || createdTime > timeRange[1])) {
            return false;
        }
        if (keywords != null) {
            // A null title is searched as empty text, so any keyword with characters rejects it.
            String text = title != null ? title.toLowerCase(Locale.ROOT) : "";
            for (String keyword : keywords) {
                if (!text.contains(keyword.toLowerCase(Locale.ROOT))) {
                    return false;
                }
            }
        }
        return true;
    }

    public static class Builder<B extends Builder<B>> {
        private Boolean mine;
        private long[] timeRange;
        private String[] keywords;

        @SuppressWarnings("unchecked")
        public B setMine(Boolean mine) {
            this.mine = mine;
            return (B) this;
        }

        /** [begin, end] of the creation time in ms; null for any time. */
        @SuppressWarnings("unchecked")
        public B setTimeRange(long[] timeRange) {
            this.timeRange = timeRange;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setKeywords(String[] keywords) {
            this.keywords = keywords;
            return (B) this;
        }

        public Options build() {
            return new Options(this);
        }
    }
}
