/*
 * Groups the connection logging. A LogSession stays silent until enable is called; after that,
 * each request and reply is written at debug level under the session's tag, prefixed "> " or "< ".
 */
package app.net;

/**
 * Tracks the traffic of camera connections.
 */
public class Tracker {

    /**
     * The log of one connection: requests and replies are written once the connection has
     * answered (enable).
     */
    public static class LogSession {
        private final String tag;
        /**
         * Volatile because enable may run on a different thread from the logging calls.
         */
        private volatile boolean enabled;

        public LogSession(String tag) {
            this.tag = tag;
        }

        public void enable() {
            enabled = true;
        }

        public void logOutgoing(String url) {
            if (enabled) {
                AppLog.debug(tag, "> " + url);
            }
        }

        public void logResponse(String text) {
            if (enabled) {
                AppLog.debug(tag, "< " + text);
            }
        }
    }
}
