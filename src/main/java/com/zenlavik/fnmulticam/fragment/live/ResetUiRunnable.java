/*
 * Posted to the UI thread by a streaming RecordToggleRunnable, it resets the fragment's record
 * view to the fragment's default state.
 */
package com.zenlavik.fnmulticam.fragment.live;

class ResetUiRunnable implements Runnable {
    final RecordToggleRunnable toggle;

    ResetUiRunnable(RecordToggleRunnable toggle) {
        this.toggle = toggle;
    }

    @Override
    public void run() {
        toggle.listener.fragment.recordView.resetState(toggle.listener.fragment.defaultState);
    }
}
