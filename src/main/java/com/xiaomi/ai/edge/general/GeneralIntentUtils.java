/*
 * Loads the rule data that GeneralRuleParser uses and turns its parse result into an intent. Each
 * loader reads a tab-separated resource line by line, skipping lines that begin with '#' and
 * trimming the rest. It builds fresh collections and passes them to the parser's setters only once
 * the whole resource has been read. buildIntent maps the chosen intent type to a CheckAction about
 * a play source or to an ActivateAction carrying feedback or a correction.
 */
package com.xiaomi.ai.edge.general;

import ahocorasick.AhoCorasick;

import com.xiaomi.ai.api.intent.DialogStatus;
import com.xiaomi.ai.api.intent.Intention;
import com.xiaomi.ai.api.intent.IntentionInfo;
import com.xiaomi.ai.api.intent.IntentsWithRelation;
import com.xiaomi.ai.api.intent.Resolution;
import com.xiaomi.ai.api.intent.SelfRelation;
import com.xiaomi.ai.api.intent.Slot;
import com.xiaomi.ai.api.intent.actions;
import com.xiaomi.ai.api.intent.domain.CorrectIntent;
import com.xiaomi.ai.api.intent.domain.Feedback;
import com.xiaomi.ai.api.intent.domain.PlaySource;
import com.xiaomi.ai.edge.common.resource.EdgeUpdatedResourceLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import kotlin.ExceptionsKt;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeneralIntentUtils {

  private static final Logger LOGGER = LoggerFactory.getLogger(GeneralIntentUtils.class);

  /**
   * Returns null when there is no result or when the type is null or OTHER. Otherwise selfIntent
   * starts as null. A type with no case below, or a name or artist result with a blank keyword or
   * raw value, leaves it null, and it is still wrapped in a SelfRelation.
   */
  public static IntentsWithRelation buildIntent(GeneralIntentInfo generalIntentInfo) {
    Intention selfIntent = null;
    if (generalIntentInfo == null || generalIntentInfo.intentType == null || generalIntentInfo.intentType
        .equals(GeneralRuleParser.OTHER)) {
      return null;
    }

    String intentType = generalIntentInfo.intentType;
    IntentionInfo intentionInfo = getIntentionInfo(generalIntentInfo);

    switch (intentType) {
      case GeneralRuleParser.PLAYSOURCE_NAME:
        // keywordRawValue is set only when the parser found the matched keyword in the keyword
        // map, so this test also passes over results that were never normalized.
        if (!StringUtils.isNotBlank(generalIntentInfo.keyword) ||
            !StringUtils.isNotBlank(generalIntentInfo.keywordRawValue)) {
          break;
        }
        PlaySource playSourceName = new PlaySource();
        playSourceName.setAboutSlot(Slot.newInstance(PlaySource.ContentType.Name));
        // The slot text is the normalized keyword; its resolution carries the text as it was
        // matched in the query.
        playSourceName.setKeyword(Slot.newInstance(generalIntentInfo.keyword,
            new Resolution(generalIntentInfo.keywordRawValue)));
        selfIntent = Intention.newInstance(intentionInfo, new actions.CheckAction(playSourceName));
        break;
      case GeneralRuleParser.PLAYSOURCE_ARTIST:
        if (!StringUtils.isNotBlank(generalIntentInfo.keyword) ||
            !StringUtils.isNotBlank(generalIntentInfo.keywordRawValue)) {
          break;
        }
        PlaySource playSourceArtist = new PlaySource();
        playSourceArtist.setAboutSlot(Slot.newInstance(PlaySource.ContentType.Artist));
        playSourceArtist.setKeyword(Slot.newInstance(generalIntentInfo.keyword,
            new Resolution(generalIntentInfo.keywordRawValue)));
        selfIntent = Intention.newInstance(intentionInfo, new actions.CheckAction(playSourceArtist));
        break;
      case GeneralRuleParser.PLAYSOURCE_EPISODE:
        PlaySource playSourceEpisode = new PlaySource();
        playSourceEpisode.setAboutSlot(Slot.newInstance(PlaySource.ContentType.Episode));
        selfIntent = Intention.newInstance(intentionInfo, new actions.CheckAction(playSourceEpisode));
        break;
      case GeneralRuleParser.DEFECT:
        selfIntent = Intention.newInstance(intentionInfo, new actions.ActivateAction(
            new Feedback(new Feedback.defect())));
        break;
      case GeneralRuleParser.CORRECT:
        selfIntent = Intention.newInstance(intentionInfo, new actions.ActivateAction(
            new CorrectIntent()));
        break;
      case GeneralRuleParser.SWEAR:
        selfIntent = Intention.newInstance(intentionInfo, new actions.ActivateAction(
            new Feedback(new Feedback.swear())));
        break;
      default:
        break;
    }
    return new SelfRelation(selfIntent);
  }

  public static void loadIntentWhitelist(String resourceName, GeneralRuleParser generalRuleParser)
      throws IOException {
    InputStream inputStream = EdgeUpdatedResourceLoader.getResourceStream(resourceName);
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
    String line;
    Map<String, String> intentWhitelist = new HashMap<>();
    try {
    while ((line = reader.readLine()) != null) {
      // This test runs before trimming, so a '#' line with leading whitespace is parsed like data.
      if (line.startsWith("#")) {
        continue;
      }

      line = line.trim();
      String[] report = line.split("\t");
      // Only lines with exactly two fields count: the query, which the parser compares with the
      // normalized request query, and the intent type. For a repeated query the first line wins.
      if (line.isEmpty() || report.length != 2) {
        continue;
      }
      String query = report[0];
      String intentType = report[1];
      if (intentWhitelist.containsKey(query)) {
        continue;
      }
      intentWhitelist.put(query, intentType);
    }
    } finally {
      // Closed in finally so the stream is released even when a read fails; in that case the
      // whitelist is not replaced.
      reader.close();
      inputStream.close();
    }
    generalRuleParser.setIntentWhitelist(intentWhitelist);
  }

  public static void loadPlaysourceKeywordMap(String resourceName, GeneralRuleParser generalRuleParser)
      throws IOException {
    InputStream inputStream = EdgeUpdatedResourceLoader.getResourceStream(resourceName);
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
    String line;
    HashMap<String, String> playsourceKeywordsMap = new HashMap<>();
    HashMap<String, Integer> playsourceKeywordsPriorityMap = new HashMap<>();
    AhoCorasick playsourceAcTree = new AhoCorasick();
    while ((line = reader.readLine()) != null) {
      try {
        if (line.startsWith("#")) {
          continue;
        }
        line = line.trim();
        String[] report = line.split("\t");
        // The fields are the keyword as it appears in queries, its normalized value and an integer
        // priority. Any fields after the third are ignored.
        if (line.isEmpty() || report.length < 3) {
          continue;
        }
        String query = report[0];
        String keywordValue = report[1];
        // Parsed before any collection is touched, so a non-numeric priority throws into the catch
        // below and the line leaves no partial entries.
        int priority = Integer.valueOf(report[2].trim());
        // For a repeated keyword the first line's value and priority are kept, though the keyword
        // is added to the tree again.
        if (!playsourceKeywordsMap.containsKey(query)) {
          playsourceKeywordsMap.put(query, keywordValue);
        }
        if (!playsourceKeywordsPriorityMap.containsKey(query)) {
          playsourceKeywordsPriorityMap.put(query, priority);
        }
        // Keys are the keyword's default-charset bytes, the same encoding the parser searches
        // with. The output is the keyword string that pickPriorityKeyword reads back through
        // toString.
        playsourceAcTree.add(query.getBytes(), query);
      } catch (Exception e) {
        LOGGER.error("get keyword error: {},  Exception: {}", line, ExceptionsKt.getStackTrace(e));
      }

    }
    reader.close();
    inputStream.close();
    // The result of this search is discarded; the call runs once on the finished tree before the
    // tree is handed over.
    playsourceAcTree.startSearch("test".getBytes());
    generalRuleParser.setPlaysourceAcTree(playsourceAcTree);
    generalRuleParser.setPlaysourceKeywordsMap(playsourceKeywordsMap);
    generalRuleParser.setPlaysourceKeywordsPriorityMap(playsourceKeywordsPriorityMap);
  }

  public static void loadRegexPattern(String resourceName, GeneralRuleParser generalRuleParser)
      throws IOException {
    InputStream inputStream = EdgeUpdatedResourceLoader.getResourceStream(resourceName);
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
    String line;
    // Pattern keys are told apart by identity, so repeated pattern strings are all kept, and map
    // order, not file order, decides which pattern the parser tries first.
    Map<Pattern, String> patterns = new HashMap<>();
    while ((line = reader.readLine()) != null) {
      if (line.startsWith("#")) {
        continue;
      }
      line = line.trim();
      String[] report = line.split("\t");
      if (line.isEmpty() || report.length < 2) {
        continue;
      }
      String pattern = report[0];
      String intentType = report[1];
      // A pattern that fails to compile is logged and skipped without stopping the load.
      try {
        Pattern regexPattern = Pattern.compile(pattern);
        patterns.put(regexPattern, intentType);
      } catch (Exception e) {
        LOGGER.error("get pattern error: {},  Exception: {}", line, ExceptionsKt.getStackTrace(e));
      }
    }
    reader.close();
    inputStream.close();
    generalRuleParser.setPatternMap(patterns);
  }

  /**
   * Every result gets the name 'generalIntent' and a finished dialog status; the query and score
   * come from the parse result.
   */
  private static IntentionInfo getIntentionInfo(GeneralIntentInfo generalIntentInfo) {
    return new IntentionInfo("generalIntent",
        generalIntentInfo.query, generalIntentInfo.intentScore, DialogStatus.FINISH);
  }

}
