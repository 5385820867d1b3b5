/*
 * Small string helpers: mapToString writes one "key: value" line per entry in the map's iteration
 * order, and isEmpty is true only for null or zero length, so whitespace counts as non-empty.
 */
package com.xiaomi.ai.utils;

import java.util.Map;

public final class TextUtil {
    public static String mapToString(Map<String, String> map) {
        StringBuffer mapJsonStr = new StringBuffer();
        for (String key : map.keySet()) {
            mapJsonStr.append(key).append(": ").append(map.get(key)).append("\n");
        }
        return mapJsonStr.toString();
    }

    public static boolean isEmpty(String src) {
        return src == null || src.length() == 0;
    }
}
