// Stand-in for the live-streaming service account (the YouTube / Facebook live services are outside):
// the platform, stream address and key the user set, kept in the preferences "stream_service"
// (keys platform, url, key); unset values are null.
package com.zenlavik.fnmulticam.stream;

import android.content.Context;
import android.content.SharedPreferences;

public class StreamService {
    public enum Platform {
        YOUTUBE_LIVE,
        FACEBOOK_LIVE
    }

    public static class Config {
        private final String url;
        private final String key;

        Config(String url, String key) {
            this.url = url;
            this.key = key;
        }

        public String getUrl() {
            return url;
        }

        public String getKey() {
            return key;
        }
    }

    private final SharedPreferences prefs;

    public StreamService(Context context) {
        prefs = context.getSharedPreferences("stream_service", Context.MODE_PRIVATE);
    }

    public Config getConfig() {
        return new Config(prefs.getString("url", null), prefs.getString("key", null));
    }

    public Platform getStreamType() {
        return Platform.valueOf(prefs.getString("platform", Platform.YOUTUBE_LIVE.name()));
    }
}
