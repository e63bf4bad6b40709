/*
 * Concatenates a list of strings with the separator placed only between elements, and falls back
 * to a given text for a null or empty list.
 */
package com.alrivel.doweing.util;

import java.util.List;

/**
 * Joins texts with a separator.
 */
public class StringJoiner {

    /** The texts joined by separator, or ifEmpty when there are none. */
    public static String join(List<String> texts, String separator, String ifEmpty) {
        if (texts == null || texts.isEmpty()) {
            return ifEmpty;
        }
        StringBuilder builder = new StringBuilder();
        // first suppresses the separator before the first element: [a, b, c] with ", " gives "a,
        // b, c", and a single element comes back alone. A null element appears as the text null.
        boolean first = true;
        for (String text : texts) {
            if (!first) {
                builder.append(separator);
            }
            first = false;
            builder.append(text);
        }
        return builder.toString();
    }
}
