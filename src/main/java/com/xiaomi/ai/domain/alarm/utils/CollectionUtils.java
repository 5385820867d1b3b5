/*
 * Sorts an Integer-to-Long map by ascending value into a LinkedHashMap, whose iteration then
 * follows that order.
 */
package com.xiaomi.ai.domain.alarm.utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtils {
    public static Map<Integer, Long> sortMapByValue(Map<Integer, Long> map) {
        // Null or empty input gives null, not an empty map.
        if (map == null || map.isEmpty()) {
            return null;
        }
        Map<Integer, Long> sortedMap = new LinkedHashMap<>();
        List<Map.Entry<Integer, Long>> entryList = new ArrayList<Map.Entry<Integer, Long>>(map.entrySet());
        // List.sort is stable, so keys with equal values keep the source map's iteration order.
        // For example, {1=5, 2=3} becomes {2=3, 1=5}.
        entryList.sort(new MapValueComparator());

        Iterator<Map.Entry<Integer, Long>> iterator = entryList.iterator();
        Map.Entry<Integer, Long> tmpEntry = null;
        while (iterator.hasNext()) {
            tmpEntry = iterator.next();
            sortedMap.put(tmpEntry.getKey(), tmpEntry.getValue());
        }
        return sortedMap;
    }

    private static class MapValueComparator implements Comparator<Map.Entry<Integer, Long>> {
        @Override
        public int compare(Map.Entry<Integer, Long> me1, Map.Entry<Integer, Long> me2) {
            // A null value throws NullPointerException during the sort.
            return me1.getValue().compareTo(me2.getValue());
        }
    }
}
