/*
 * Confirms or refuses a sharing change, handing over the Runnable that applies it.
 */
package com.alrivel.doweing.audio.callback;

/**
 * The answer to a change of location sharing: whether it may go ahead, and what to run once the
 * caller has updated its own state (it completes the change).
 */
public interface SharingCallback {
    void onResult(boolean confirmed, Runnable onDone);
}
