/*
 * Two stateless helpers: one appends an int and a string to a builder and returns its text, the
 * other maps codes 1 to 3 to a syntax name.
 */
package com.typesafe.config;

public final class ConfigSyntax$EnumUnboxingLocalUtility {
    public static String appendIntAndString(StringBuilder builder, int i, String str) {
        builder.append(i);
        builder.append(str);
        return builder.toString();
    }

    public static String stringValueOf(int i) {
        if (i == 1) {
            return "JSON";
        }
        if (i == 2) {
            return "CONF";
        }
        if (i == 3) {
            return "PROPERTIES";
        }
        // Any other code, including 0 or a negative one, returns the four-letter text "null"
        // rather than a null reference.
        return "null";
    }
}
