/*
 * Provides an edit-distance similarity score and a map lookup that tolerates null.
 */
package com.xiaomi.ai.domain.defaultapp.provider.utils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class Tool {

    //calculate the similarity between two given strings
    public static double calculateStringSimilarity(String source, String target) {

        int distance = StringUtils.getLevenshteinDistance(source, target);

        // The floor of 1 makes two empty strings score 1.0. "kitten" and "sitting" give 1 - 3/7 ≈
        // 0.571.
        int maxLength = Math.max(1, Math.max(source.length(), target.length()));

        double similarity = 1 - (distance * 1.0 / maxLength);

        return similarity;
    }

    public static String getOrDefault(Map<String, String> map, String key, String defaultValue) {
        // A key that is present with a null value returns null, not the default.
        return (map == null || !map.containsKey(key)) ? defaultValue : map.get(key);
    }
}
