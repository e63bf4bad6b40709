/*
 * Keeps state shared by all managers: the application context, set at startup, and one main-looper
 * handler used by postToMain and runOnMainThread.
 */
package com.alrivel.doweing.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of the app's managers: the application context and the main thread.
 */
public abstract class BaseManager {

    private static Context appContext;
    private static Handler mainHandler;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        // Keeps only the application context, so no activity is held; getAppContext returns null
        // until this runs.
        appContext = context.getApplicationContext();
    }

    public static synchronized void postToMain(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    public void runOnMainThread(Runnable runnable) {
        postToMain(runnable);
    }
}
