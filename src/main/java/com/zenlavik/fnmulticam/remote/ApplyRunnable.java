/*
 * Body of the worker thread started on confirmation: writes the listener's setting through its
 * connection, both flags false.
 */
package com.zenlavik.fnmulticam.remote;

class ApplyRunnable implements Runnable {
    ApplyRunnable(ApplyConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.connection.setSetting(listener.setting, "", false, false);
    }

    private final ApplyConfirmListener listener;
}
