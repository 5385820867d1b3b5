/*
 * Reads typed values out of Gson JSON trees by slash- or dot-separated paths, falling back to a
 * caller default when a step is missing or conversion fails, and converts between Gson and Jackson
 * trees. getValueFromJson walks the path and hands the last element to getValueByType, and the
 * String and Integer getters wrap that pair with a default. One ObjectMapper, configured in the
 * static block, serves both jsonToObjectNode and objectToObjectNode.
 */
package com.xiaomi.aiservice.script.utils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.ser.DefaultSerializerProvider;
import com.google.common.collect.Lists;
import com.google.common.primitives.UnsignedInteger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.xiaomi.common.Optional;
import com.xiaomi.ext.Jdk8Module;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {

    private static final Logger log = LoggerFactory.getLogger(Utils.class);

    private static ObjectMapper objectMapper;

    static {
        // Nulls are written by NullValueSerializer through this provider, which replaces the
        // default provider the mapper is built with.
        DefaultSerializerProvider.Impl provider = new DefaultSerializerProvider.Impl();
        provider.setNullValueSerializer(new NullValueSerializer());

        objectMapper = new ObjectMapper(null, null, null);
        objectMapper.setSerializerProvider(provider);
        // Getter, setter and creator detection is switched off and fields of any visibility are
        // switched back on, so mapping uses fields alone.
        objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        objectMapper.setSerializationInclusion(JsonInclude.Include.ALWAYS);
        // Reads tolerate unknown properties, and unrecognised enum names map to the enum's default
        // value instead of failing the read.
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        objectMapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE);
        objectMapper.registerModule(new Jdk8Module());

        // Optional, List, Set and Map properties and their contents are left out when null or
        // absent, overriding the ALWAYS inclusion set above.
        objectMapper.configOverride(Optional.class).setInclude(JsonInclude.Value.construct(JsonInclude.Include.NON_ABSENT, JsonInclude.Include.NON_ABSENT));
        final JsonInclude.Value value =
                JsonInclude.Value.construct(JsonInclude.Include.NON_ABSENT, JsonInclude.Include.NON_ABSENT);
        objectMapper.configOverride(List.class).setInclude(value);
        objectMapper.configOverride(Set.class).setInclude(value);
        objectMapper.configOverride(Map.class).setInclude(value);
    }

    public static Integer getIntegerOrDefault(JsonObject jsonObject, String path, Integer defaultValue) {
        // A missing path, a JSON null or a failed conversion all yield null here and fall through
        // to defaultValue. Example: {"a":{"n":"7"}} with path "a.n" gives 7, while "a.x" gives
        // defaultValue.
        final Integer value = (Integer) getValueFromJson(jsonObject, path, "Integer");
        if (value != null) {
            return value;
        }
        return defaultValue;
    }

    public static String getStringFromJson(JsonObject jsonObject, String path, String defaultValue) {
        final String value = (String) getValueFromJson(jsonObject, path, "String");
        if (value != null) {
            return value;
        }
        return defaultValue;
    }

    public static String getStringOrDefault(JsonObject jsonObject, String path, String defaultValue) {
        final String value = (String) getValueFromJson(jsonObject, path, "String");
        if (value != null) {
            return value;
        }
        return defaultValue;
    }

    public static Object getValueByType(JsonElement data, String type) {
        if (data == null || data instanceof JsonNull) {
            return null;
        }
        // Failures such as "abc" read as Integer or an object read as String are logged and return
        // null, as does an unknown type name.
        try {
            switch (type) {
                case "String":
                    return data.getAsString();
                case "Integer":
                    return data.getAsInt();
                case "Long":
                    return data.getAsLong();
                case "Double":
                    return data.getAsDouble();
                case "Float":
                    return data.getAsFloat();
                case "Boolean":
                    return data.getAsBoolean();
                case "JsonObject":
                    return data.getAsJsonObject();
                case "JsonArray":
                    return data.getAsJsonArray();
                default:
                    return null;
            }
        } catch (Exception e) {
            log.error("getValueByType", e);
            return null;
        }
    }

    public static Object getValueFromJson(JsonObject json, String path, String type) {
        if (json == null) {
            return null;
        }
        JsonElement current = json;
        // Empty segments, like the leading one from "/a/b", are skipped, so "/a/b" and "a/b" reach
        // the same element and an empty path leaves current at the root.
        for (String field : split(path)) {
            // Stops once a non-object is reached with segments still left, so "a.b.c" on
            // {"a":{"b":1}} returns null instead of throwing.
            if (!(current instanceof JsonObject)) {
                return null;
            }
            if (field != null && field.length() != 0) {
                JsonObject object = current.getAsJsonObject();
                if (object.has(field)) {
                    current = object.get(field);
                } else {
                    return null;
                }
            }
        }
        try {
            return getValueByType(current, type);
        } catch (Exception e) {
            log.error("getValueFromJson", e);
            return null;
        }
    }

    public static JsonArray jsonToJsonArray(JsonObject json) {
        try {
            JsonArray jsonArray = new JsonArray();
            jsonArray.add(json);
            return jsonArray;
        } catch (Exception e) {
            log.error("jsonToObjectNode", e);
            return null;
        }
    }

    public static ObjectNode jsonToObjectNode(JsonObject json) {
        try {
            // Bridges the two libraries by printing the Gson tree as text and reparsing it; a null
            // argument throws inside the try and yields null.
            return (ObjectNode) objectMapper.readTree(json.toString());
        } catch (Exception e) {
            log.error("jsonToObjectNode", e);
            return null;
        }
    }

    public static List<Object> list() {
        return new ArrayList();
    }

    /**
     * Any "/" wins, and dots then stay inside key names, so "a/b.c" looks up key "b.c" under "a".
     * The path must be non-null.
     */
    private static String[] split(String path) {
        if (path.contains("/")) {
            return path.split("/");
        }
        return path.split("\\.");
    }

    public static List<Object> list(Object... elements) {
        return Lists.newArrayList(elements);
    }

    public static void assertIns(boolean condition) {}

    public static String getValueOrDefault(JsonObject json, String path, String defaultValue) {
        return getStringOrDefault(json, path, defaultValue);
    }

    public static Map<String, Object> map() {
        return new HashMap();
    }

    public static ObjectNode objectToObjectNode(Object data) {
        // The cast throws ClassCastException when data serialises to something other than a JSON
        // object, such as a String.
        return (ObjectNode) objectMapper.valueToTree(data);
    }

    public static int toInt(String num) {
        // Long.decode accepts decimal, "0x" or "#" hex and leading-zero octal; UnsignedInteger
        // rejects values outside 0 to 4294967295 with IllegalArgumentException, and intValue keeps
        // the low 32 bits, so "0xFFFFFFFF" gives -1.
        return UnsignedInteger.valueOf(Long.decode(num)).intValue();
    }

}
