/*
 * Parses date text into epoch milliseconds with a new SimpleDateFormat per call, in the English
 * locale and the default time zone.
 */
package com.zenlavik.fnmulticam.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {
    /** ms since the epoch, or 0 when the text does not match the pattern. */
    public static long parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
