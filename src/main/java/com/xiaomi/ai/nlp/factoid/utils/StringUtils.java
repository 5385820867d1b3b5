/*
 * Null-tolerant emptiness checks and a separator join, with null counted as empty.
 */
package com.xiaomi.ai.nlp.factoid.utils;

import java.util.Collection;

public class StringUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isNullOrEmpty(s);
    }

    public static String join(Collection<String> items, String separator) {
        // The separator goes only between items, so an empty collection gives a zero-length
        // string.
        return String.join(separator, items);
    }
}
