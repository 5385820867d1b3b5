// Stand-in for the maker's spec SDK com.xiaomi.ai.api.common.Utils: dumps a value into an error message.
package com.xiaomi.ai.api.common;

public class Utils {
    /** Appends ", value: " and the value's class and text, so a serialisation error shows what was being written. */
    public static void dumpValue(Object value, StringBuilder builder) {
        builder.append(", value: ");
        if (value == null) {
            builder.append("null");
        } else {
            builder.append(value.getClass().getName()).append(' ').append(value);
        }
    }
}
