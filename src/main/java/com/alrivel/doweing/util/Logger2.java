/*
 * Debug tracing helpers that write through one shared Writer to ConsoleLog. They log the caller's
 * location, calls made off the main thread, and the elapsed time of a timed block.
 */
package com.alrivel.doweing.util;

import android.os.Looper;
import android.os.SystemClock;

/**
 * Traces the app's steps in the device log.
 */
public class Logger2 {

    private static final Writer writer = new Writer();

    /**
     * Logs the class and method that called it.
     */
    public static void trace() {
        // Element 0 of a new Throwable's trace is this method itself, so element 1 is whoever
        // called trace.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        writer.debug("trace", caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
    }

    /**
     * Notes a call made off the main thread; the app's UI work belongs on it.
     */
    public static void checkMainThread() {
        // A thread without a looper gets null here, which also counts as off the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            writer.debug("thread", caller.getClassName() + "." + caller.getMethodName() + " off the main thread");
        }
    }

    /**
     * Starts timing a block of work; its log() writes the time taken so far.
     */
    public static Timer startTimer() {
        return new Timer();
    }

    public static Writer writer() {
        return writer;
    }

    public static class Timer {
        /**
         * The start time is fixed at construction and is not moved by wall-clock changes, so each
         * log shows the time since startTimer. For example, a log 250 ms later appends "(250 ms)".
         */
        private final long start = SystemClock.elapsedRealtime();

        public void log(String tag, String message) {
            writer.debug(tag, message + " (" + (SystemClock.elapsedRealtime() - start) + " ms)");
        }
    }

    /**
     * Forwards only to ConsoleLog.log, at debug level.
     */
    public static class Writer {
        public void debug(String tag, String message) {
            ConsoleLog.log(tag, message);
        }
    }
}
