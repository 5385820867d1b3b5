package com.xiaomi.ai.edge.common.platform;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An assistant's custom setting, read from the JSON of an open-platform config line. Its fields
 * are whatever the line holds.
 */
public class CustomSettingResponse {
    private final Map<String, Object> settings = new LinkedHashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getSettings() {
        return settings;
    }

    @JsonAnySetter
    public void setSetting(String name, Object value) {
        settings.put(name, value);
    }

    @Override
    public String toString() {
        return "CustomSettingResponse" + settings;
    }
}
