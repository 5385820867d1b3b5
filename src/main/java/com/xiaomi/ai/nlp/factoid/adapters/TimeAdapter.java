/*
 * Builds new time-domain entities from each input entity's date-time models, one per map entry,
 * keyed by the map key. Every output carries a "start_time" JSON ref value with millisecond
 * timestamps. Lunar dates are emitted only when the token has a lunar marker or the festival tag
 * is set. Date and date_time keys give a single timestamp. A duration whose token contains 到 is
 * split at the first 到, and each side is reparsed with Duckling. If the reparse yields nothing, a
 * fallback entity uses the duration's start or end. Every other key gives a start/end duration
 * entity. Input entities are not added themselves.
 */
package com.xiaomi.ai.nlp.factoid.adapters;

import com.google.gson.JsonObject;
import com.xiaomi.ai.nlp.factoid.FactoidEntity;
import com.xiaomi.ai.nlp.factoid.duckling.DucklingParser;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTimeModel;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.GrainType;
import com.xiaomi.duckling.Types;

import java.text.ParseException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeAdapter extends DomainAdapter {
  private static final String DOMAIN = "time";
  /**
   * Any of these markers in the token lets a lunar_date model through, even without the festival
   * tag.
   */
  private static final Pattern lunarPattern = Pattern.compile("农历|阴历|正月|初|闰|冬月");
  private static final Pattern excludeDateTimePattern = Pattern.compile("现在|当前");

  /**
   * Limits the Duckling reparse of the split halves to date, duration and time results.
   */
  private static final Set<String> DIMENSIONS =
      new HashSet<>(Arrays.asList("date", "duration", "time"));
  private static final Types.Options options = new Types.Options(DIMENSIONS, false);
  /**
   * A single parser instance is shared by every call.
   */
  private static DucklingParser ducklingParser = new DucklingParser();

  /**
   * A duration gets start_ts/end_ts and festivalFlag false. Other types get ts and the given
   * festival flag. Timestamps are strings. A copy of the entity carrying these ref values is
   * returned; the given entity is not changed.
   */
  private FactoidEntity setEntity(
      final FactoidEntity entity,
      final long tsOne, final long tsTwo,
      final String dateType,
      final boolean festival) {
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("token", entity.getToken());
    jsonObject.addProperty("norm_token", entity.getNormToken());
    String type = dateType;
    jsonObject.addProperty("type", type);
    // For a lunar_date key the type is "lunar_date", so it takes the single-timestamp branch.
    if (type.equals("duration")) {
      jsonObject.addProperty("start_ts", String.valueOf(tsOne));
      jsonObject.addProperty("end_ts", String.valueOf(tsTwo));
      jsonObject.addProperty("festivalFlag", false);
    } else {
      jsonObject.addProperty("ts", String.valueOf(tsOne));
      jsonObject.addProperty("festivalFlag", festival);
    }

    Map<String, String> refValue = new HashMap<>();
    refValue.put("start_time", jsonObject.toString());
    FactoidEntity result =
        new FactoidEntity(
            entity.getBeginIndex(),
            entity.getEndIndex(),
            entity.getToken(),
            entity.getNormToken(),
            refValue,
            entity.getRefDateTimeModelMap());
    result.setSchema(entity.getSchema());
    result.setType(entity.getType());
    result.setSubType(entity.getSubType());
    result.setDateTimeRawInfo(entity.getDateTimeRawInfo());
    result.setRefJsonMap(entity.getRefJsonMap());
    return result;
  }

  @Override
  public List<FactoidEntity> adapt(
      final List<FactoidEntity> entityList, final DateTime time, final TimeZone zone)
      throws ParseException {
    List<FactoidEntity> holder = new ArrayList<>();
    for (FactoidEntity entity : entityList) {
      String token = entity.getToken();

      Map<String, DateTimeModel> events = entity.getRefDateTimeModelMap();

      for (Map.Entry<String, DateTimeModel> date_info : events.entrySet()) {
        if (date_info.getKey().equals("lunar_date")) {
          Matcher m1 = lunarPattern.matcher(token);
          boolean festival = date_info.getValue().getFestivalTag();
          if (m1.find() || festival) {

            // tsOne and tsTwo are the same here, and only tsOne is written for non-duration types.
            long milliseconds = DateTime.getMillis(date_info.getValue().getValue());
            holder.add(setEntity(entity, milliseconds, milliseconds, date_info.getKey(), festival));
          }
          continue;
        }
        if (date_info.getKey().equals("date_time") || date_info.getKey().equals("date")) {
          boolean festival = date_info.getValue().getFestivalTag();
          long start = DateTime.getMillis(date_info.getValue().getValue());
          holder.add(setEntity(entity, start, start, date_info.getKey(), festival));
          continue;
        }

        // Example: token "三点到五点" starting at 10. indexOfDao is 2, so the left part "三点" spans 10
        // to 12 and the right part "五点" runs from 13 to the original end index.
        if (date_info.getKey().equals("duration") && entity.getToken().contains("到")) {
          // split the range at 到 and resolve each side on its own
          int indexOfDao = token.indexOf('到');

          // This fallback model carries the duration's start as a date_time value. It is only used
          // if Duckling finds nothing in the left text.
          DateTimeModel dateTimeModel = new DateTimeModel();
          dateTimeModel.setType(DateType.DATETIME.getType());
          dateTimeModel.setGrain(GrainType.DATETIME);
          dateTimeModel.setValue(date_info.getValue().getStart());
          Map<String, DateTimeModel> refDate = new HashMap<>();
          refDate.put(DateType.DATETIME.getType(), dateTimeModel);

          FactoidEntity factoidEntity =
              new FactoidEntity(
                  entity.getBeginIndex(),
                  entity.getBeginIndex() + indexOfDao,
                  token.substring(0, indexOfDao),
                  new HashMap<>(),
                  refDate);
          // The reparse uses the current clock and the China locale, not the reference time passed
          // to adapt, so relative words in a half resolve against now.
          List<FactoidEntity> beginEntityList =
              ducklingParser
                  .extract(
                      token.substring(0, indexOfDao),
                          new Types.Context(ZonedDateTime.now(), Locale.CHINA),
                      options,
                      DOMAIN)
                  .getFactoids();
          // Only the first factoid is used. Its indices are reset because Duckling reports
          // positions inside the substring, not inside the original sentence.
          if (beginEntityList.size() > 0) {
            FactoidEntity beginEntity = beginEntityList.get(0);
            beginEntity.setBeginIndex(entity.getBeginIndex());
            beginEntity.setEndIndex(entity.getBeginIndex() + indexOfDao);
            holder.add(beginEntity);
          } else {
            long beginTimeTS = DateTime.getMillis(date_info.getValue().getStart());
            holder.add(
                setEntity(
                    factoidEntity, beginTimeTS, beginTimeTS, DateType.DATETIME.getType(), false));
          }

          // Same fallback for the right side: the duration's end becomes a date_time value.
          DateTimeModel endDateTimeModel = new DateTimeModel();
          endDateTimeModel.setType(DateType.DATETIME.getType());
          endDateTimeModel.setGrain(GrainType.DATETIME);
          endDateTimeModel.setValue(date_info.getValue().getEnd());
          Map<String, DateTimeModel> endDate = new HashMap<>();
          endDate.put(DateType.DATETIME.getType(), endDateTimeModel);
          FactoidEntity endEntity =
              new FactoidEntity(
                  entity.getBeginIndex() + indexOfDao + 1,
                  entity.getEndIndex(),
                  token.substring(indexOfDao + 1),
                  new HashMap<>(),
                  endDate);

          // If 到 is the token's last character, the right side is an empty string.
          List<FactoidEntity> endEntityList =
              ducklingParser
                  .extract(
                      token.substring(indexOfDao + 1),
                          new Types.Context(ZonedDateTime.now(), Locale.CHINA),
                      options,
                      DOMAIN)
                  .getFactoids();
          if (endEntityList.size() > 0) {
            FactoidEntity endEntityFact = endEntityList.get(0);
            endEntityFact.setBeginIndex(entity.getBeginIndex() + indexOfDao + 1);
            endEntityFact.setEndIndex(entity.getEndIndex());
            holder.add(endEntityFact);
          } else {
            // 后面没有时间，使用时长数据
            long endTimeTs = DateTime.getMillis(date_info.getValue().getEnd());
            holder.add(
                setEntity(endEntity, endTimeTs, endTimeTs, DateType.DATETIME.getType(), false));
          }
        } else {
          // This branch also covers a duration whose token has no 到, and any key not handled
          // above. Each takes the model's start and end as the two timestamps.
          holder.add(setEntity(
              entity,
              DateTime.getMillis(date_info.getValue().getStart()),
              DateTime.getMillis(date_info.getValue().getEnd()),
              DateType.DURATION.getType(),
              false));
        }

      }
    }

    return holder;
  }
}
