/*
 * Two stateless helpers: one appends two strings to a builder and returns its full text, the other
 * maps codes 1 to 6 to a value-type name.
 */
package com.typesafe.config;

public final class ConfigValueType$EnumUnboxingLocalUtility {
    public static String appendStrings(StringBuilder builder, String str, String str2) {
        builder.append(str);
        builder.append(str2);
        return builder.toString();
    }
    public static String name(int i) {
        if (i == 1) {
            return "OBJECT";
        }
        if (i == 2) {
            return "LIST";
        }
        if (i == 3) {
            return "NUMBER";
        }
        if (i == 4) {
            return "BOOLEAN";
        }
        if (i == 5) {
            return "NULL";
        }
        // Codes outside 1 to 6 reach throw null, which raises a NullPointerException instead of
        // returning a name.
        if (i != 6) {
            throw null;
        }
        return "STRING";
    }
}
