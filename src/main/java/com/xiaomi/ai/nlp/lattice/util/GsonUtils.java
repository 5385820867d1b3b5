/*
 * Holds one shared Gson that maps camelCase Java field names to lower_case_with_underscores JSON
 * names, plus one shared JsonParser, both built once in the static initializer.
 */
package com.xiaomi.ai.nlp.lattice.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

public class GsonUtils {
    private static final Gson gson;
    private static final JsonParser jsonParser;
    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // For example, a field named slotType is written and read as "slot_type".
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gson = gsonBuilder.create();

        jsonParser = new JsonParser();
    }

    public static JsonParser getJsonParser() {
        return jsonParser;
    }

    public static Gson getUnderScoreGson() {
        return gson;
    }

}
