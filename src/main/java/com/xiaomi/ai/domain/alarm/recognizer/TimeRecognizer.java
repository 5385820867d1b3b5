/*
 * Finds time expressions in a query with a static FactoidExtractor in its "alarm" mode and turns
 * each one into a RecognizeResult. preprocess first masks weekly-repeat phrases so they are not
 * read as plain dates. Afterwards, repeated tokens and "N周年纪念" counts are dropped, offset values
 * take the reference millisecond part, and each result gets a "sys." concept from its value key.
 * The extractor is built by the private constructor, or by extract if it is still null.
 */
package com.xiaomi.ai.domain.alarm.recognizer;

import com.xiaomi.ai.nlp.factoid.FactoidEntity;
import com.xiaomi.ai.nlp.factoid.FactoidExtractor;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeRecognizer implements Recognizer {

  private static final Logger LOGGER = LoggerFactory.getLogger(TimeRecognizer.class);

  private static TimeRecognizer instance = null;

  private static FactoidExtractor factoidExtractor = null;

  private static Pattern circlePattern = Pattern
      .compile("每?(星期|礼拜|周)[一二三四五六日末][到至](星期|礼拜|周)[一二三四五六日末]|每(周[一二三四五六日末])+");

  private TimeRecognizer() {
    factoidExtractor = new FactoidExtractor();
    try {
      factoidExtractor.init();
    } catch (Exception e) {
      LOGGER.info(" FactoidExtractor init exception:" + ExceptionUtils.getFullStackTrace(e));
    }
  }

  public synchronized static TimeRecognizer getInstance() throws Exception {
    if (instance == null) {
      instance = new TimeRecognizer();
    }
    return instance;
  }

  /**
   * Only the first circlePattern match is considered. It is masked when it begins with "每" or when
   * no 上, 下 or 本 precedes it, so "周一到周五" is masked while "下周一到周五" is left for time extraction.
   * Characters are replaced one for one, keeping the query's length.
   */
  private static String preprocess(String query) {
    Matcher matcher = circlePattern.matcher(query);
    if (matcher.find()) {
      String book = matcher.group();
      if (book.startsWith("每") ||
          !query.matches(".*?[上下本]+一?(周|星期|礼拜)?" + book + ".*?")
          ) {
        char[] chars = query.toCharArray();
        for (int i = matcher.start(); i < matcher.end(); i++) {
          chars[i] = '#';
        }
        query = String.valueOf(chars);
      }
    }
    return query;
  }

  @Override
  public List<RecognizeResult> extract(String query, Long referTimeStamp, String timeZone,
      Boolean forPreParse)
      throws Exception {
    return extract(query, null, referTimeStamp, timeZone, forPreParse);
  }

  /*
   * 1. 判断query句中是否有"十一周年", 有周后面紧跟"年纪念", 则去掉周
   * 2. 结果里有重复的identifier则不处理
   * */
  public static List<RecognizeResult> extract(String query, String conceptType,
      Long referTimeStamp,
      String timeZone, Boolean forPreParse) throws Exception {
    List<RecognizeResult> results = new ArrayList<>();

    if (factoidExtractor == null) {
      factoidExtractor = new FactoidExtractor();
      factoidExtractor.init();
    }
    List<FactoidEntity> entities;

    //把循环表述(如"每周一")替换成#, 避免被当作时间识别
    String tq = preprocess(query);
    boolean have;
    //如果referTimeStamp不存在或者小于0，即当前真实时间,当前时间的referTimeStamp
    if (referTimeStamp != null && referTimeStamp > 0) {
      entities = factoidExtractor
          .extract(tq, "alarm", new DateTime(referTimeStamp, timeZone),
              TimeZone.getTimeZone(timeZone));
    } else {
      entities = factoidExtractor
          .extract(tq, "alarm", new DateTime(System
              .currentTimeMillis(), timeZone), TimeZone.getTimeZone(timeZone));
    }
    //2. 结果里有重复的identifier则不处理

    ArrayList<String> identifierTag = new ArrayList<>();
    // A token already seen is skipped, so only the first entity with a given token text is kept.
    for (FactoidEntity entity : entities) {
      if (identifierTag.contains(entity.getToken())) {
        continue;
      }
      identifierTag.add(entity.getToken());
      //排除像“一周”，“三周”和“两周”的错误识别
      have = entity.getToken().matches("[0-9一二三两四五六七八九十百]+周") && query
          .contains(entity.getToken() + "年纪念");
      if (have) {
        continue;
      }

      //修偏移量
      Map<String, String> timeMap = entity.getRefValues();
      // Only the first key returned by the map's iterator is read.
      String key = timeMap.keySet().iterator().next();
      String identifier;
      if (timeMap.get(key).contains("\"subType\":\"offset\"")
          && !timeMap.get(key).contains("\"type\":\"duration\"")) {
        //value_timestamp的毫秒部分与referTimeStamp不一致时, 补上referTimeStamp的毫秒部分
        JSONObject time = JSONObject.fromObject(timeMap.get(key));
        long valueTimestamp = time.getLong("value_timestamp");
        // Example: reference 5123 and value_timestamp 9000 give 9123, which is written back by
        // replacing the number's text inside the JSON string. A null referTimeStamp skips this
        // step.
        if (referTimeStamp != null && valueTimestamp % 1000 != (referTimeStamp % 1000)) {
          timeMap.put(key, timeMap.get(key)
              .replace(valueTimestamp + "", "" +
                  ((referTimeStamp % 1000) + valueTimestamp)));
        }
        identifier = "sys.offset";
      } else {
        // For example, a key "date_time" would give "sys.datetime".
        identifier = "sys." + key.replace("_", "");
      }

      //token以"的"开头时去掉"的", 起点加1
      boolean RuleEnder = entity.getToken().startsWith("的");
      if (RuleEnder) {
        timeMap.put(key, timeMap.get(key)
            .replace(entity.getToken(), entity.getToken().substring(1)));
      }
      // The end index is stored one below the entity's, and RecognizerCenter.extract treats it as
      // inclusive when it cuts at endIdx + 1. Indices refer to the masked text, which has the same
      // length as query.
      results.add(new RecognizeResult(entity.getToken(), timeMap.get(key),
          entity.getBeginIndex() + (RuleEnder ? 1 : 0),
          entity.getEndIndex() - 1, identifier, null));
    }
    return results;
  }
}
