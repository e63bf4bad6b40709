/*
 * Converts epoch milliseconds to and from text in a caller-given pattern, always in Locale.US, and
 * formats second counts as minutes and seconds.
 */
package com.alrivel.doweing.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text in a given pattern, both ways.
 */
public class DateFormatter {

    public static String format(long time, String pattern) {
        // A fresh SimpleDateFormat is made per call because instances are not thread-safe. The
        // default time zone applies.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    public static String formatNow(String pattern) {
        return format(System.currentTimeMillis(), pattern);
    }

    /** Seconds as m:ss, e.g. 75 gives "1:15". */
    public static String formatDuration(long seconds) {
        // Minutes are not wrapped into hours: 3725 seconds gives "62:05".
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Returns null when the text does not match the pattern. */
    public static Date parse(String text, String pattern) {
        try {
            // parse reads from the start of the text, so trailing characters after a match are
            // ignored rather than rejected.
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
