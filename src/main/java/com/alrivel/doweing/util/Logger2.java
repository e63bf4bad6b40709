package com.alrivel.doweing.util;

/**
 * Traces the app's steps in the device log.
 */
public class Logger2 {

    private static final Writer writer = new Writer();

    /**
     * Logs the class and method that called it.
     */
    public static void trace() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        writer.debug("trace", caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
    }

    public static Writer writer() {
        return writer;
    }

    public static class Writer {
        public void debug(String tag, String message) {
            ConsoleLog.log(tag, message);
        }
    }
}
