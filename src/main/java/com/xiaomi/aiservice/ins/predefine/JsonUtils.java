/*
 * Reads typed values out of Gson JSON trees by a slash- or dot-separated path, and converts
 * between Gson trees, Jackson trees, strings and Java objects. Each typed getter goes through
 * getValueFromJson, which walks the path with split, hands the final element to
 * Utils.getValueByType, and then substitutes the caller's default when the result is null. The
 * static block builds one shared Gson and one shared ObjectMapper before any method runs.
 * Conversions between Gson and Jackson go through JSON text. Most methods catch their own
 * exceptions, log them and return null.
 */
package com.xiaomi.aiservice.ins.predefine;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.DefaultDeserializationContext;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.ser.DefaultSerializerProvider;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.xiaomi.aiservice.script.utils.NullValueSerializer;
import com.xiaomi.aiservice.script.utils.Utils;
import com.xiaomi.common.Optional;
import com.xiaomi.ext.Jdk8Module;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * json 常用方法
 */
public class JsonUtils {
    private static final Logger log = LoggerFactory.getLogger(JsonUtils.class);
    /**
     * Built once in the static block with IDENTITY naming, so Java field names are used unchanged
     * as JSON keys; newInstance and toJsonObject both use it.
     */
    private static Gson gson = null;
    /**
     * Shared by jsonToObjectNode and objectToObjectNode, and configured only in the static block
     * below.
     */
    private static ObjectMapper objectMapper;

    static {
        GsonBuilder builder = new GsonBuilder();
        builder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
        gson = builder.create();
        // NullValueSerializer replaces Jackson's default writer for null values; the provider is
        // installed right after the mapper is built.
        DefaultSerializerProvider.Impl sp = new DefaultSerializerProvider.Impl();
        sp.setNullValueSerializer(new NullValueSerializer());
        // The null arguments make Jackson fall back to its default factory, provider and context;
        // the next line then replaces the provider.
        objectMapper = new ObjectMapper((JsonFactory)null, (DefaultSerializerProvider)null, (DefaultDeserializationContext)null);
        objectMapper.setSerializerProvider(sp);
        objectMapper.setVisibility(PropertyAccessor.values()[6], JsonAutoDetect.Visibility.NONE);
        objectMapper.setVisibility(PropertyAccessor.values()[3], JsonAutoDetect.Visibility.ANY);
        // Properties are included even when null by default; the overrides below narrow this for
        // Optional and the collection types.
        objectMapper.setSerializationInclusion(JsonInclude.Include.ALWAYS);
        // Unknown JSON fields are skipped rather than failing, and unknown enum names are read as
        // the enum's declared default value.
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        objectMapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE);
        objectMapper.registerModule(new Jdk8Module());

        // Optional去除null值
        objectMapper.configOverride(Optional.class).setInclude(
                JsonInclude.Value.construct(JsonInclude.Include.NON_ABSENT, JsonInclude.Include.NON_ABSENT));
        // List,Set,Map去除null值
        JsonInclude.Value value = JsonInclude.Value.construct(JsonInclude.Include.NON_ABSENT, JsonInclude.Include.NON_ABSENT);
        // Each collection type gets NON_ABSENT for both the property value and its content, the
        // same setting used for Optional.
        objectMapper.configOverride(List.class).setInclude(value);
        objectMapper.configOverride(Set.class).setInclude(value);
        objectMapper.configOverride(Map.class).setInclude(value);
    }

    /**
     * The typed getters share one pattern: whenever getValueFromJson yields null, such as for a
     * missing key or a logged error, defaultValue takes its place. Example: with {"a":{"b":true}},
     * keys "a.b" gives true, while "a.c" gives defaultValue.
     */
    public static Boolean getBooleanFromJson(JsonObject jsonObject, String keys, Boolean defaultValue) {
        Boolean value = (Boolean)getValueFromJson(jsonObject, keys, "Boolean");
        return value != null ? value : defaultValue;
    }

    public static Double getDoubleFromJson(JsonObject jsonObject, String keys, Double defaultValue) {
        Double value = (Double)getValueFromJson(jsonObject, keys, "Double");
        return value != null ? value : defaultValue;
    }

    public static Float getFloatFromJson(JsonObject jsonObject, String keys, Float defaultValue) {
        Float value = (Float)getValueFromJson(jsonObject, keys, "Float");
        return value != null ? value : defaultValue;
    }

    public static Integer getIntegerFromJson(JsonObject jsonObject, String keys, Integer defaultValue) {
        Integer value = (Integer)getValueFromJson(jsonObject, keys, "Integer");
        return value != null ? value : defaultValue;
    }

    public static Long getLongFromJson(JsonObject jsonObject, String keys, Long defaultValue) {
        Long value = (Long)getValueFromJson(jsonObject, keys, "Long");
        return value != null ? value : defaultValue;
    }

    public static String getStringFromJson(JsonObject jsonObject, String keys, String defaultValue) {
        String value = (String)getValueFromJson(jsonObject, keys, "String");
        return value != null ? value : defaultValue;
    }

    /**
     * Converts a Gson element to the Java type named by type. It returns null for Java null, for
     * JsonNull, for a type name not in the switch, or when a conversion throws (logged). Example:
     * the primitive "12" with "Integer" gives 12, while "abc" with "Integer" throws
     * NumberFormatException, which is logged and yields null.
     */
    public static Object getValueByType(JsonElement value, String type) {
        if (value != null && !(value instanceof JsonNull)) {
            try {
                switch(type) {
                    case "Boolean":
                        return value.getAsBoolean();
                    case "String":
                        return value.getAsString();
                    case "Float":
                        return value.getAsFloat();
                    case "Double":
                        return value.getAsDouble();
                    case "Integer":
                        return value.getAsInt();
                    case "Long":
                        return value.getAsLong();
                    case "JsonObject":
                        // An element that is not an object makes getAsJsonObject throw
                        // IllegalStateException, which the catch below handles.
                        return value.getAsJsonObject();
                }
            } catch (Exception e) {
                log.error("getValueByType", e);
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Walks keys one segment at a time from jsonObject: a non-numeric segment selects an object
     * member, an all-digit segment selects an array index, and empty segments are skipped. Any
     * mismatch ends with null, such as a digit segment on an object, a name on an array, or a
     * missing member. Example: {"a":[{"b":5}]} with "a/0/b" selects a, then element 0, then b, and
     * passes the primitive 5 to Utils.getValueByType.
     */
    public static Object getValueFromJson(JsonObject jsonObject, String keys, String type) {
        JsonElement value = jsonObject;
        if (jsonObject == null) {
            return null;
        } else {
            // split runs before the try, so keys must be non-null.
            String[] keyArray = split(keys);
            try {
                int length = keyArray.length;

                for(int i = 0; i < length; ++i) {
                    String key = keyArray[i];
                    if (key != null && key.length() != 0) {
                        Objects.requireNonNull(value);
                        JsonObject valueJsonObject;
                        // StringUtils.isNumeric accepts only digits, so "-1" or "1.5" is treated
                        // as a member name, and a member literally named "0" cannot be reached
                        // through an object.
                        if (value instanceof JsonObject && !StringUtils.isNumeric(key)) {
                            valueJsonObject = value.getAsJsonObject();
                            if (!valueJsonObject.has(key)) {
                                return null;
                            }
                            value = valueJsonObject.get(key);
                        } else {
                            JsonArray valueJsonArray;
                            if (!(value instanceof JsonArray) || !StringUtils.isNumeric(key)) {
                                return null;
                            }

                            valueJsonArray = value.getAsJsonArray();
                            // An index past the end of the array makes JsonArray.get throw, and
                            // the catch below turns that into null.
                            value = valueJsonArray.get(NumberUtils.toInt(key));
                        }
                    }
                }

                return Utils.getValueByType(value, type);
            } catch (Exception e) {
                log.error("getValueFromJson", e);
                return null;
            }
        }
    }

    /**
     * Wraps the given object as the single element of a new array; Gson stores a null argument as
     * JsonNull.
     */
    public static JsonArray jsonToJsonArray(JsonObject jsonObject) {
        try {
            JsonArray asset = new JsonArray();
            asset.add(jsonObject);
            return asset;
        } catch (Exception e) {
            log.error("jsonToObjectNode", e);
            return null;
        }
    }

    /**
     * Copies a Gson object into a Jackson tree by printing it to text and parsing that with the
     * shared mapper; the cast holds because a JsonObject prints as a JSON object. A null argument
     * throws inside the try and returns null.
     */
    public static ObjectNode jsonToObjectNode(JsonObject jsonObject) {
        try {
            JsonNode jsonNode = objectMapper.readTree(jsonObject.toString());
            return (ObjectNode)jsonNode;
        } catch (Exception e) {
            log.error("jsonToObjectNode", e);
            return null;
        }
    }

    /**
     * Loads className with Class.forName and lets Gson fill a new instance from the object's
     * members; an unknown class or incompatible JSON is logged and gives null.
     */
    public static Object newInstance(JsonObject jsonObject, String className) {
        try {
            Class<?> clazz = Class.forName(className);
            return gson.fromJson(jsonObject, clazz);
        } catch (Exception e) {
            log.error("newInstance jsonObject:{}, className:{}", new Object[]{jsonObject, className, e});
            return null;
        }
    }

    /**
     * A slash takes precedence: if keys contains any "/", dots stay part of the segment names, so
     * "a.b/c" gives "a.b" and "c"; otherwise "a.b.c" splits on dots.
     */
    private static String[] split(String keys) {
        return keys.contains("/") ? keys.split("/") : keys.split("\\.");
    }

    /**
     * Parses text into a Gson object; malformed JSON or a top-level value that is not an object is
     * logged and gives null.
     */
    public static JsonObject toJsonObject(String json) {
        try {
            return gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            log.error("toJsonObject error, {}", json, e);
            return null;
        }
    }

    /**
     * Returns whatever getValueFromJson finds at keys, cast to JsonArray, or null when the path
     * does not resolve.
     */
    public static JsonArray getJsonArrayFromJson(JsonObject jsonObject, String keys) {
        return (JsonArray)getValueFromJson(jsonObject, keys, "JsonArray");
    }

    public static JsonObject getJsonObjectFromJson(JsonObject jsonObject, String keys) {
        return (JsonObject)getValueFromJson(jsonObject, keys, "JsonObject");
    }

    /**
     * Serializes an object into a Jackson tree with the shared mapper's settings. The assignment
     * casts to ObjectNode, so an object that serializes to an array or scalar throws
     * ClassCastException, which is not caught here.
     */
    public static ObjectNode objectToObjectNode(Object object) {
        ObjectNode jsonNode = objectMapper.valueToTree(object);
        return jsonNode;
    }
}
