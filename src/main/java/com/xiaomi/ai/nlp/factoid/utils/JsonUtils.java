/*
 * Holds one shared Gson instance and converts a JSON array into a list of strings.
 */
package com.xiaomi.ai.nlp.factoid.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
    public static Gson gson = new Gson();

    public static List<String> JsonArrayToStrList(JsonArray array) {
        List<String> list = new ArrayList<>(array.size());
        for (JsonElement e : array) {
            // Gson's getAsString throws for a nested object element.
            list.add(e.getAsString());
        }
        return list;
    }
}
