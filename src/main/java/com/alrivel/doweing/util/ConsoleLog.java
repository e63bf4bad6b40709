/*
 * Thin wrappers over android.util.Log: log writes at debug level, and logError writes at error
 * level with the exception's stack trace.
 */
package com.alrivel.doweing.util;

import android.util.Log;

/**
 * Writes to the device log.
 */
public class ConsoleLog {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(String tag, String message, Exception exception) {
        Log.e(tag, message, exception);
    }
}
