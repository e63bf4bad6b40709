/*
 * Reports through a callback whether the device has a connected active network. The lookup runs on
 * a TaskThread, and the result comes back through runOnMainThread.
 */
package com.alrivel.doweing.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.TaskThread;

/**
 * Tells whether the device is online.
 */
public class ConnectionReceiver {

    public interface ConnectionCallback {
        void onResult(boolean connected);
    }

    /**
     * Checks the network off the main thread and answers on the main thread.
     */
    public static void checkConnection(Context context, final ConnectionCallback callback) {
        // The manager is taken from the application context, not from the context passed in.
        final ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        new TaskThread(new BackgroundTask() {
            @Override
            public void run() {
                // A missing manager or no active network both count as offline. connected is true
                // only when an active network reports isConnected.
                NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
                final boolean connected = network != null && network.isConnected();
                runOnMainThread(() -> callback.onResult(connected));
            }
        }).start();
    }
}
