/*
 * Offers rule-based general intent parsing through the EdgeGeneralParser interface as a lazily
 * created singleton. initEdge must run before parse so that the owned GeneralRuleParser holds the
 * regex, whitelist and keyword data. parse passes the request to that parser and builds the intent
 * with GeneralIntentUtils. release drops the rule data, after which parse cannot be used.
 */
package com.xiaomi.ai.edge.general;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.intent.IntentUtils;
import com.xiaomi.ai.api.intent.IntentsWithRelation;
import com.xiaomi.ai.edge.common.model.EdgeGeneralParser;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.Inference;

import java.util.List;

import kotlin.ExceptionsKt;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeneralParser implements EdgeGeneralParser {

  private static final Logger LOGGER = LoggerFactory.getLogger(GeneralParser.class);

  private static volatile GeneralParser sGeneralParser;

  private GeneralRuleParser generalRuleParser;

  private GeneralParser() {
    generalRuleParser = new GeneralRuleParser();
  }

  /**
   * Double-checked locking on the volatile field. If construction throws, the error is printed,
   * null is returned and the next call tries again.
   */
  public static GeneralParser getInstance() {
    if (sGeneralParser == null) {
      synchronized (GeneralParser.class) {
        if (sGeneralParser == null) {
          try {
            sGeneralParser = new GeneralParser();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
    return sGeneralParser;
  }

  @Override
  public boolean initEdge() {
    // Loading stops at the first failure and returns false; resources loaded before that failure
    // stay installed in the parser.
    try {
      GeneralIntentUtils.loadRegexPattern("general/regex_pattern.txt", generalRuleParser);
      GeneralIntentUtils.loadIntentWhitelist("general/intent_whitelist.txt", generalRuleParser);
      GeneralIntentUtils.loadPlaysourceKeywordMap("general/playsource_keyword_map.txt", generalRuleParser);
    } catch (Exception e) {
      LOGGER
          .error("GeneralParser load resource faild, excetpion:{}", ExceptionsKt.getStackTrace(e));
      return false;
    }
    return true;
  }

  @Override
  public EdgeGeneralParser.Result parse(EdgeRequestProps edgeRequestProps) {
    EdgeGeneralParser.Result result = new EdgeGeneralParser.Result();
    ObjectNode extraInfo = IntentUtils.objectMapper.createObjectNode();
    IntentsWithRelation response;
    String query = edgeRequestProps.getQuery();
    // Blank queries, requests without an environment and queries longer than 20 characters get an
    // empty result; a 21-character query, for example, is never parsed.
    if (StringUtils.isBlank(query) || edgeRequestProps.getRequestEnv() == null || query.length() > 20) {
      return result;
    }
    GeneralIntentInfo generalIntentInfo = generalRuleParser.parser(edgeRequestProps);
    response = GeneralIntentUtils.buildIntent(generalIntentInfo);
    // Track info is added only when an intent was built, while the intent, possibly null, is
    // always set.
    if (response != null) {
      extraInfo.put("general_intention", response.toString());
      result.setTrackInfo(extraInfo);
    }
    result.setIntentsWithRelation(response);
    return result;
  }

  @Override
  public List<String> getNormalizeDataForAsr(EdgeRequestEnv edgeRequestEnv) {
    return null;
  }

  @Override
  public boolean release() {
    generalRuleParser.release();
    return true;
  }

  @Override
  public boolean setData(Object o) {
    return true;
  }

  @Override
  public boolean setInference(Inference inference) {
    return true;
  }
}
