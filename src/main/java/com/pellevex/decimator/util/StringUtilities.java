/*
 * Static string helpers for a class that cannot be instantiated: emptiness checks, first-letter
 * capitalizing, a run of 'W' characters, the platform line separator, and splitting a string on
 * delimiter characters.
 */
package com.pellevex.decimator.util;

import java.util.Collections;
import java.util.StringTokenizer;

public final class StringUtilities {
    public static final String[] EMPTY_STRING_ARRAY = new String[0];
    private static final String NEWLINE = System.getProperty("line.separator");

    private StringUtilities() {
        throw new RuntimeException("Constructor not supported.");
    }

    public static String buildWideString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append('W');
        }
        return builder.toString();
    }

    public static String capitalizeValue(String value) {
        if (isEmpty(value)) {
            throw new IllegalArgumentException("value cannot be empty");
        }
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    /**
     * Only null and "" count as empty; a string of spaces is not empty.
     */
    public static boolean isEmpty(String value) {
        return (value == null || value.equals(""));
    }

    public static String newline() {
        return NEWLINE;
    }

    public static String[] tokenizeValue(String value) {
        return tokenizeValue(value, " \t\n\r\f");
    }

    /**
     * Each character of delimiter is a separator, and runs of them yield no empty tokens, so
     * "a,,b" split on "," gives {"a", "b"}; the empty array passed to toArray lets it allocate a
     * String[] of the right size.
     */
    public static String[] tokenizeValue(String value, String delimiter) {
        if (value == null || delimiter == null) {
            throw new IllegalArgumentException("Arguments cannot be null");
        }
        return Collections.list(new StringTokenizer(value, delimiter)).
        toArray(EMPTY_STRING_ARRAY);
    }
    
}
