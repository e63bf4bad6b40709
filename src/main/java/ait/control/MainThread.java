/*
 * Queues a runnable on the main looper, so it always runs later and never inside post itself.
 */
package ait.control;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the app's main thread.
 */
public class MainThread {

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
