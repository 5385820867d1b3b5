/*
 * Serves open-platform lookups from resource files selected by id and version. getConfigData loads
 * "openPlatform/<id>.<version>.txt" through EdgeUpdatedResourceLoader into a ConfigData and caches
 * it in this instance. The two public methods then parse the stored JSON strings with the shared
 * Jackson ObjectMapper into response objects. A missing file or bad JSON yields a null or empty
 * result that is logged, not thrown.
 */
package com.xiaomi.ai.edge.platform;

import com.fasterxml.jackson.core.type.TypeReference;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.edge.common.platform.CustomSettingResponse;
import com.xiaomi.ai.edge.common.platform.OpenPlatform;
import com.xiaomi.ai.edge.common.platform.ValidInstResponse;
import com.xiaomi.ai.edge.common.resource.EdgeUpdatedResourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenPlatformImpl extends OpenPlatform {
    private static Logger LOGGER = LoggerFactory.getLogger(OpenPlatformImpl.class);
    private final Map<String, ConfigData> configMap = new HashMap();

    private ConfigData getConfigData(String id, long version) {
        // For example, id "abc" and version 3 give key "abc.3" and resource
        // "openPlatform/abc.3.txt".
        String key = id + "." + version;
        ConfigData configData = this.configMap.get(key);
        // Only a successful load is cached, so a missing resource is looked up again on every
        // call.
        if (configData == null) {
            InputStream inputStream = EdgeUpdatedResourceLoader.getResourceStream("openPlatform/" + key + ".txt");
            if (inputStream != null) {
                configData = new ConfigData();
                configData.loadConfig(inputStream);
                this.configMap.put(key, configData);
            }
        }
        return configData;
    }

    public CustomSettingResponse getCustomSetting(String id, long version, String assistantId) {
        CustomSettingResponse result = null;
        ConfigData configData = getConfigData(id, version);
        // With no config, or no entry for assistantId, value is null and the method returns null.
        String value = configData != null ? configData.customSetting(assistantId) : null;
        if (value != null) {
            try {
                result = APIUtils.getObjectMapper().readValue(value, CustomSettingResponse.class);
                LOGGER.info("getCustomSetting {}.{}, querys: {}, result: {}", id, Long.valueOf(version), assistantId, result);
                return result;
            } catch (IOException e) {
                LOGGER.warn("getCustomSetting fail ", e);
            }
        }
        LOGGER.info("getCustomSetting {}.{}, querys: {}, result: {}", id, Long.valueOf(version), assistantId, null);
        return result;
    }

    public ValidInstResponse getValidateInstruction(String id, long version, List<String> instructions) {
        ConfigData configData = getConfigData(id, version);
        ValidInstResponse response = new ValidInstResponse();
        // Without a config, the response is returned without calling setValidateInstructions.
        if (configData == null) {
            return response;
        }
        Map<String, Map<String, List<String>>> map = new HashMap();
        // Instructions that have no entry or whose JSON fails to parse are left out of the map; a
        // repeated instruction simply overwrites its own entry.
        for (String instruction : instructions) {
            String json = configData.validateInstruction(instruction);
            if (json != null) {
                try {
                    // Each stored value must be a JSON object of string lists, such as
                    // {"slot":["a","b"]}.
                    map.put(instruction, (Map) APIUtils.getObjectMapper().readValue(json, new TypeReference<Map<String, List<String>>>() {
                    }));
                } catch (IOException e) {
                    LOGGER.warn("getValidateInstruction fail ", e);
                }
            }
        }
        response.setValidateInstructions(map);
        LOGGER.info("getValidateInstruction {}.{}, querys: {}, result: {}", id, Long.valueOf(version), instructions, map);
        return response;
    }

    /**
     * Each call creates a new instance with an empty cache, so callers that want caching must keep
     * the returned object.
     */
    public static OpenPlatform getInstance() {
        return new OpenPlatformImpl();
    }
}
