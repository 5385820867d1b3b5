/*
 * Serializes any object to JSON with one shared Jackson mapper that reads fields of every
 * visibility instead of getters and leaves out null values; a serialization failure is printed and
 * yields an empty string.
 */
package com.xiaomi.ai.edge.common.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class EdgeJsonUtils {

  private static final ObjectMapper MAPPER;

  static {
    MAPPER = new ObjectMapper(null, null, null);
    MAPPER.setPropertyNamingStrategy(null);
    // 不自动探测getter等访问器, 只序列化字段.
    MAPPER.setVisibility(PropertyAccessor.ALL, Visibility.NONE);
    MAPPER.setSerializationInclusion(Include.NON_NULL);
    // Set after the blanket NONE rule so that fields alone are switched back on.
    MAPPER.setVisibility(PropertyAccessor.FIELD, Visibility.ANY);
  }

  private EdgeJsonUtils() {
    throw new IllegalStateException("Utility class");
  }

  public static String toJsonString(Object obj) {
    String jsonString;
    try {
      jsonString = MAPPER.writeValueAsString(obj);
    } catch (JsonProcessingException e) {
      jsonString = "";
      e.printStackTrace();
    }
    return jsonString;
  }

}
