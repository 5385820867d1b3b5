/*
 * Looks up a map key and falls back to a default value when the key has no usable entry.
 */
package com.xiaomi.ai.nlp.factoid.utils;

import java.util.Map;

public class MapUtils {

    public static <K, V> V getOrDefault(Map<K, V> map, K key, V defaultValue) {
        // A key stored with a null value counts as missing here, whereas Map.getOrDefault would
        // return that null.
        V value = map.get(key);
        return value == null ? defaultValue : value;
    }
}
