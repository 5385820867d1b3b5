/*
 * Serves as a singleton EdgeRewrite whose only rewrite is whole-query replacement. initEdge must
 * run first: it loads tab-separated pairs from "rewrite/rewrite_pairs.txt" into the shared
 * EntityReplaceRewriter. rewrite then asks that object for a replacement and, when it differs from
 * the query, returns it together with debug track info tagged "query-rewrite-pair". release clears
 * the pairs, and the other interface methods do nothing but report success.
 */
package com.xiaomi.ai.edge.rewrite;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.intent.IntentUtils;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeRewrite;
import com.xiaomi.ai.edge.common.model.Inference;

import java.util.List;

import kotlin.ExceptionsKt;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Rewriter implements EdgeRewrite {
  /**
   * volatile is required by the double-checked locking below, so another thread never reads a
   * partly built instance.
   */
  private static volatile Rewriter instance;
  /**
   * Creates the instance lazily under the class lock. If the constructor throws, the stack trace
   * is printed and null is returned, and the next call tries again.
   */
  public static Rewriter getInstance() {
    if (instance == null) {
      synchronized (Rewriter.class) {
        if (instance == null) {
          try {
            instance = new Rewriter();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
    return instance;
  }

  private Rewriter() {
    entityReplaceRewriter = new EntityReplaceRewriter();
  }

  private EntityReplaceRewriter entityReplaceRewriter;
  private static final Logger LOGGER = LoggerFactory.getLogger(Rewriter.class);

  @Override
  public boolean initEdge() {
    // Returns false and logs the stack trace when loading throws; the caller decides whether to
    // continue.
    try {
      String fileName = "rewrite/rewrite_pairs.txt";
      RewriteUtils.loadRewritePairsResource(fileName, entityReplaceRewriter);
    } catch (Exception e) {
      LOGGER.error("Rewriter load resource faild, excetpion:{}", ExceptionsKt.getStackTrace(e));
      return false;
    }
    return true;
  }

  @Override
  public EdgeRewrite.Result rewrite(EdgeRequestProps eventDrivenProps) {
    EdgeRewrite.Result result = new EdgeRewrite.Result();

    String query = eventDrivenProps.getQuery();
    ObjectNode oneRewriteMetrics = IntentUtils.objectMapper.createObjectNode();
    // An empty Result with no query set means no rewrite; the debug node is left unused on this
    // path.
    if (StringUtils.isBlank(query) || eventDrivenProps.getRequestEnv() == null) {
      return result;
    }

    String entityReplaceInfo = entityReplaceRewriter.getRewriteResult(eventDrivenProps);
    // A replacement equal to the original query is ignored, so track info appears only for real
    // changes; for example, a pair "abc\tabc" yields no rewrite.
    if(StringUtils.isNotBlank(entityReplaceInfo) && !query.equals(entityReplaceInfo)) {
      result.setQuery(entityReplaceInfo);
      RewriteUtils.setRewriteDebugInfo(oneRewriteMetrics, query, entityReplaceInfo,
          EntityReplaceRewriter.METHOD);
      result.setTrackInfo(oneRewriteMetrics);
    }
    return result;
  }

  @Override
  public boolean setData(Object return_data) {
    return true;
  }

  @Override
  public boolean setInference(Inference inference) {
    return true;
  }

  @Override
  public List<String> getNormalizeDataForAsr(EdgeRequestEnv edgeRequestEnv) {
    return null;
  }

  @Override
  public boolean release() {
    entityReplaceRewriter.release();
    return true;
  }
}
