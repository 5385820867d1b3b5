/*
 * Static string helpers that accept null: the tests treat null as empty or blank, and the
 * converters return null or empty input unchanged.
 */
package com.xiaomi.ai.nlp.lm.util;

import com.xiaomi.ai.nlp.factoid.utils.NumberConverter;

public class StringUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isEmpty(String s) {
        return isNullOrEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !isNullOrEmpty(s);
    }

    public static boolean isBlank(String s) {
        // Blank means only characters that trim removes, which are those up to the space
        // character, so a full-width space is not blank.
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /**
     * An optional sign followed by decimal digits.
     */
    public static boolean isInteger(String s) {
        // The whole string must match and length is not limited, so "99999999999" passes though it
        // overflows int, while "+" alone or "1.0" fail.
        return s != null && s.matches("[-+]?\\d+");
    }

    public static String upperFirstChar(String s) {
        if (isNullOrEmpty(s)) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * first_name gives firstName.
     */
    public static String underscore2Camel(String s) {
        return underscore2Camel(s, false);
    }

    /**
     * first_name gives FirstName when upperFirst is set.
     */
    public static String underscore2Camel(String s, boolean upperFirst) {
        if (isNullOrEmpty(s)) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        // Each underscore sets the flag, so the next other character is upper-cased; runs of
        // underscores collapse and a trailing one is dropped, so "a__b_" gives "aB".
        boolean upper = upperFirst;
        for (char c : s.toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }

    /**
     * Chinese numbers to Arabic digits: 第三个 gives 第3个.
     */
    public static String normZhDigitsToArabic(String s) {
        return NumberConverter.normZhDigitsToArabic(s);
    }
}
