package com.alrivel.doweing.model.query;

import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.LatLngBounds;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Which of a group's items to load: a null filter lets every item through.
 */
public class ObserverOptions {

    private final Boolean mine;
    private final long[] timeRange;
    private final LatLngBounds bounds;
    private final String[] keywords;
    private final Boolean shared;
    private final Boolean adhoc;

    private ObserverOptions(ObserverOptionsBuilder builder) {
        mine = builder.mine;
        timeRange = builder.timeRange;
        bounds = builder.bounds;
        keywords = builder.keywords;
        shared = builder.shared;
        adhoc = builder.adhoc;
    }

    /**
     * Whether the server's item passes: made by the user or not, created within [begin, end],
     * placed within the bounds, its title or text holding every keyword (in any case), shared from
     * another group or not, a bulletin or a plain chat message.
     */
    public boolean matches(JSONObject item, long userId) {
        if (mine != null && mine != (item.optLong("userId") == userId)) {
            return false;
        }
        long created = item.optLong("createdTime");
        if (timeRange != null && (created < timeRange[0] || created > timeRange[1])) {
            return false;
        }
        if (bounds != null && !bounds.contains(new LatLng(item.optDouble("latitude"), item.optDouble("longitude")))) {
            return false;
        }
        String text = (item.optString("title") + " " + item.optString("text")).toLowerCase(Locale.ROOT);
        for (int i = 0; keywords != null && i < keywords.length; i++) {
            if (!text.contains(keywords[i].toLowerCase(Locale.ROOT))) {
                return false;
            }
        }
        return (shared == null || shared == item.optBoolean("shared"))
                && (adhoc == null || adhoc == item.optBoolean("bulletin"));
    }

    public static class ObserverOptionsBuilder {
        private Boolean mine;
        private long[] timeRange;
        private LatLngBounds bounds;
        private String[] keywords;
        private Boolean shared;
        private Boolean adhoc;

        public ObserverOptionsBuilder setMine(Boolean mine) {
            this.mine = mine;
            return this;
        }

        public ObserverOptionsBuilder setTimeRange(long[] timeRange) {
            this.timeRange = timeRange;
            return this;
        }

        public ObserverOptionsBuilder setBounds(LatLngBounds bounds) {
            this.bounds = bounds;
            return this;
        }

        public ObserverOptionsBuilder setKeywords(String[] keywords) {
            this.keywords = keywords;
            return this;
        }

        public ObserverOptionsBuilder setShared(Boolean shared) {
            this.shared = shared;
            return this;
        }

        /**
         * Chat messages: true for bulletins only, false for plain messages only.
         */
        public ObserverOptionsBuilder setAdhoc(Boolean adhoc) {
            this.adhoc = adhoc;
            return this;
        }

        public ObserverOptions build() {
            return new ObserverOptions(this);
        }
    }
}
