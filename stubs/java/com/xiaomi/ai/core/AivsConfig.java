// Stand-in for the maker's engine SDK com.xiaomi.ai.core.AivsConfig: a thread-safe map of engine settings by key.
package com.xiaomi.ai.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AivsConfig {
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public AivsConfig putString(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        return this;
    }

    public AivsConfig putInt(String key, int value) {
        values.put(key, value);
        return this;
    }

    public AivsConfig putBoolean(String key, boolean value) {
        values.put(key, value);
        return this;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = values.get(key);
        return value == null ? defaultValue : value.toString();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    /** A value stored as text is parsed; a missing or unparsable one gives the default. */
    public int getInt(String key, int defaultValue) {
        Object value = values.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
    }
}
