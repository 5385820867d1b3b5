/*
 * Looks up a replacement for a whole query: the query is normalized the same way the loaded keys
 * were, and an exact key match returns the mapped text. Any other case returns an empty string.
 * The map is installed as a whole through the setter.
 */
package com.xiaomi.ai.edge.rewrite;

import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;

import java.util.HashMap;
import java.util.Map;

import kotlin.ExceptionsKt;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityReplaceRewriter {
  // Map<Query, Entity>
  private volatile Map<String, String> replacePairMap = new HashMap<>();

  private static final Logger LOGGER = LoggerFactory.getLogger(EntityReplaceRewriter.class);

  public static final String METHOD = "query-rewrite-pair";

  /**
   * Returns "" for a blank query, a missing request env, no matching key, or any exception thrown
   * during normalization or lookup, so callers treat blank as no rewrite.
   */
  public String getRewriteResult(EdgeRequestProps requestProps) {
    String query = requestProps.getQuery();
    EdgeRequestEnv requestEnv = requestProps.getRequestEnv();
    if (StringUtils.isBlank(query) || requestEnv == null) {
      return "";
    }

    String result = "";
    try {
      // Strips punctuation, lowercases and converts digits exactly as the loader did for keys;
      // without this the lookup could not match.
      query = RewriteUtils.normalize(query);
      if (replacePairMap.containsKey(query)) {
        result = replacePairMap.get(query);
      }
    } catch (Exception e) {
      LOGGER.error("{} getRewriteResult faild, excetpion:{}", requestEnv.getRequestId(), ExceptionsKt.getStackTrace(e));
    }
    return result;
  }

  public void release() {
    // Drops the loaded pairs; a later setReplacePairMap installs a new map.
    replacePairMap = null;
  }

  public void setReplacePairMap(Map<String, String> replacePairMap) {
    this.replacePairMap = replacePairMap;
  }
}
