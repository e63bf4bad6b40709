/*
 * Worker-thread body for the off confirmation: sets the listener's setting to "off" through its
 * connection, both flags false.
 */
package com.zenlavik.fnmulticam.remote;

class OffRunnable implements Runnable {
    OffRunnable(OffConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.connection.setSetting(listener.setting, "off", false, false);
    }

    private final OffConfirmListener listener;
}
