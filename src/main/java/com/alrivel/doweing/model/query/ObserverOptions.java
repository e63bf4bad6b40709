/*
 * Carries one flag for a chat load, set through the builder and read by isAdhoc; a builder left
 * untouched yields adhoc false, since a boolean field starts false.
 */
package com.alrivel.doweing.model.query;

/**
 * Which chat messages of a group a load asks for: bulletins (adhoc) or the plain chat; without
 * options both.
 */
public class ObserverOptions {

    private final boolean adhoc;

    private ObserverOptions(ObserverOptionsBuilder builder) {
        adhoc = builder.adhoc;
    }

    public boolean isAdhoc() {
        return adhoc;
    }

    public static class ObserverOptionsBuilder {
        private boolean adhoc;

        public ObserverOptionsBuilder setAdhoc(boolean adhoc) {
            this.adhoc = adhoc;
            return this;
        }

        public ObserverOptions build() {
            return new ObserverOptions(this);
        }
    }
}
