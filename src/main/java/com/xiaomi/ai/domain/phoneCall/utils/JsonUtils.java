/*
 * Serializes objects to JSON with the shared API mapper settings, returning "" for null input and
 * "{}" when serialization fails, so callers always receive a string.
 */
package com.xiaomi.ai.domain.phoneCall.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.xiaomi.ai.api.common.APIUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonUtils {
    private static final Logger logger = LoggerFactory.getLogger(JsonUtils.class);

    /**
     * Shared mapper from APIUtils, exposed for callers that need the same configuration.
     */
    public static final ObjectMapper MAPPER = APIUtils.getObjectMapper();

    public static String toJson(final Object object) {
        String result;

        if (object == null) {
            return "";
        }

        try {
            result = APIUtils.toJsonStringAllowNull(object);
        } catch (JsonProcessingException e) {
            logger.error("json serialize error:", e);
            result = "{}";
        }

        return result;
    }
}
