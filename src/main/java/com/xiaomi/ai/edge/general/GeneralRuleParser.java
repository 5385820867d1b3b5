/*
 * Sorts a short query into one of the intent-type constants below and, for play-source names and
 * artists, extracts a keyword slot. The normalized query is first looked up in the whitelist.
 * Failing that, the first regex that finds a match in the raw query decides the type. For name and
 * artist types, the keyword is found with the Aho-Corasick tree, chosen by priority and mapped to
 * its normalized value. The rule collections are replaced whole through the setters and are
 * volatile, so parsing threads see the references a loader sets.
 */
package com.xiaomi.ai.edge.general;

import ahocorasick.AhoCorasick;
import ahocorasick.SearchResult;

import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.rewrite.RewriteUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeneralRuleParser {

  private static final Logger LOGGER = LoggerFactory.getLogger(GeneralRuleParser.class);

  public static final String PLAYSOURCE_NAME = "playsource_name";
  public static final String PLAYSOURCE_ARTIST = "playsource_artist";
  public static final String PLAYSOURCE_EPISODE = "playsource_episode";
  public static final String DEFECT = "defect";
  public static final String CORRECT = "correct";
  public static final String PLAYSOURCE = "playsource";
  public static final String SWEAR = "swear";
  public static final String OTHER = "other";

  private volatile Map<String, String> intentWhitelist = new HashMap<>();
  private volatile Map<Pattern, String> patternMap = new HashMap<>();
  private volatile AhoCorasick playsourceAcTree = new AhoCorasick();
  public volatile HashMap<String, String> playsourceKeywordsMap = new HashMap<>();
  public volatile HashMap<String, Integer> playsourceKeywordsPriorityMap = new HashMap<>();

  /**
   * Iterates a HashMap, so when several patterns match, map order decides the winner. On a hit the
   * matcher, the type and a score of 1.0 are stored.
   */
  private boolean isQueryHitPattern(String query, GeneralIntentInfo generalIntentInfo) {
    Pattern pattern;
    String intentType;
    Matcher matcher;
    for (Map.Entry<Pattern, String> entry : patternMap.entrySet()) {
      pattern = entry.getKey();
      matcher = pattern.matcher(query);
      if (matcher.find()) {
        intentType = entry.getValue();
        generalIntentInfo.matcher = matcher;
        generalIntentInfo.intentType = intentType;
        generalIntentInfo.intentScore = 1.0;
        return true;
      }
    }
    return false;
  }

  private void getDefaultIntentSlot(GeneralIntentInfo generalIntentInfo) {
    // 暂不做槽位识别
  }

  private void getPlaysourceIntentSlot(GeneralIntentInfo generalIntentInfo) {
    String query = generalIntentInfo.query;
    // Hits are gathered into a set, so a keyword found several times counts once. With no hit, the
    // keyword keeps its initial value and normalization then decides the outcome.
    Iterator searchHits = playsourceAcTree.search(query.getBytes());
    Set<Object> resultSet = new HashSet<>();
    while (searchHits.hasNext()) {
      SearchResult searchHit = (SearchResult) searchHits.next();
      resultSet.addAll(searchHit.getOutputs());
    }
    String formerKeyword = pickPriorityKeyword(resultSet);
    if (formerKeyword != null) {
      generalIntentInfo.keyword = formerKeyword;
    }
    playsourceKeywordNormalize(generalIntentInfo);
  }

  /**
   * Keeps the first hit and replaces it only with a later hit of strictly higher priority, so ties
   * go to whichever came first in the set's unspecified order. Example: for hits A=2, B=5 and C
   * with no priority, the order A, B, C gives A then B, and the order C, A, B gives C at -1, then
   * A at 2, then B at 5.
   */
  private String pickPriorityKeyword(Set<Object> resultSet) {
    int priorKeywordNumber = -1;
    String priorKeyword = null;
    String currentKeyword;
    Integer currentKeywordNumber;
    Iterator hitIterator = resultSet.iterator();
    while (hitIterator.hasNext()) {
      Object hit = hitIterator.next();
      currentKeyword = hit.toString();
      if (priorKeyword == null) {
        // 第一个命中总被选中, 无优先级时按-1处理
        if (playsourceKeywordsPriorityMap.containsKey(currentKeyword)) {
          priorKeywordNumber = playsourceKeywordsPriorityMap.get(currentKeyword);
        }
        priorKeyword = currentKeyword;
      } else if (playsourceKeywordsPriorityMap.containsKey(currentKeyword)) {
        currentKeywordNumber = playsourceKeywordsPriorityMap.get(currentKeyword);
        if (currentKeywordNumber > priorKeywordNumber) {
          priorKeyword = currentKeyword;
          priorKeywordNumber = playsourceKeywordsPriorityMap.get(currentKeyword);
        }
      }
    }
    return priorKeyword;
  }

  private void playsourceKeywordNormalize(GeneralIntentInfo generalIntentInfo) {
    // Applies to every type beginning with 'playsource', though only the name and artist types
    // reach it from parser.
    if (generalIntentInfo.intentType.startsWith(PLAYSOURCE)) {
      String formerKeyword = generalIntentInfo.keyword;
      // Example: a matched keyword K that maps to V leaves keyword V and raw value K. A keyword
      // missing from the map resets the result to OTHER with score 0.0, so buildIntent returns
      // null for it.
      if (playsourceKeywordsMap.containsKey(formerKeyword)) {
        generalIntentInfo.keywordRawValue = generalIntentInfo.keyword;
        generalIntentInfo.keyword = playsourceKeywordsMap.get(formerKeyword);
      } else {
        generalIntentInfo.intentType = OTHER;
        generalIntentInfo.intentScore = 0.0;
      }
    }
  }

  public GeneralIntentInfo parser(EdgeRequestProps edgeRequestProps) {
    GeneralIntentInfo generalIntentInfo = new GeneralIntentInfo();
    String query = edgeRequestProps.getQuery();
    EdgeRequestEnv edgeRequestEnv = edgeRequestProps.getRequestEnv();
    if (StringUtils.isBlank(query) || edgeRequestEnv == null) {
      return generalIntentInfo;
    }
    generalIntentInfo.query = query;
    // The whitelist is matched on the normalized query, while the regexes run on the raw query.
    String queryWithoutPost = RewriteUtils.normalize(query);
    if (intentWhitelist.containsKey(queryWithoutPost)) {
      // A whitelist hit skips slot filling, so keyword and keywordRawValue keep their defaults.
      generalIntentInfo.intentType = intentWhitelist.get(queryWithoutPost);
      generalIntentInfo.intentScore = 1.0;
    } else if (isQueryHitPattern(query, generalIntentInfo)) {
      switch (generalIntentInfo.intentType) {
        case PLAYSOURCE_NAME:
          getPlaysourceIntentSlot(generalIntentInfo);
          break;
        case PLAYSOURCE_ARTIST:
          getPlaysourceIntentSlot(generalIntentInfo);
          break;
        // Every other type, playsource_episode included, gets no slot.
        default:
          getDefaultIntentSlot(generalIntentInfo);
          break;
      }
    }
    return generalIntentInfo;
  }

  /**
   * Nulls every rule collection. parser must not be called afterwards, since the whitelist lookup
   * would then fail.
   */
  public void release() {
    intentWhitelist = null;
    patternMap = null;
    playsourceAcTree = null;
    playsourceKeywordsMap = null;
    playsourceKeywordsPriorityMap = null;
  }

  /**
   * Each setter stores the given collection by reference. Each loader passes a newly built one, so
   * a reload swaps the data instead of changing the collection being read.
   */
  public void setIntentWhitelist(Map<String, String> intentWhitelist) {
    this.intentWhitelist = intentWhitelist;
  }

  public void setPatternMap(
      Map<Pattern, String> patternMap) {
    this.patternMap = patternMap;
  }

  public void setPlaysourceAcTree(AhoCorasick playsourceAcTree) {
    this.playsourceAcTree = playsourceAcTree;
  }

  public void setPlaysourceKeywordsMap(HashMap<String, String> playsourceKeywordsMap) {
    this.playsourceKeywordsMap = playsourceKeywordsMap;
  }

  public void setPlaysourceKeywordsPriorityMap(HashMap<String, Integer> playsourceKeywordsPriorityMap) {
    this.playsourceKeywordsPriorityMap = playsourceKeywordsPriorityMap;
  }
}
