/*
 * Work meant to run off the main thread; runOnMainThread posts follow-up code through
 * BaseManager's shared main-thread handler.
 */
package com.alrivel.doweing.model;

/**
 * The work of a TaskThread, which hands its results to the main thread.
 */
public abstract class BackgroundTask implements Runnable {

    @Override
    public abstract void run();

    public void runOnMainThread(Runnable runnable) {
        BaseManager.postToMain(runnable);
    }
}
