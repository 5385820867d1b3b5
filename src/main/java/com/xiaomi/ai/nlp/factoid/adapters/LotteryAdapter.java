/*
 * Converts each entity's date-time models into compact "yyyyMMdd" day strings added under the ref
 * value "time", and returns the entities that carry at least one date-time model. Models of type
 * date or date_time give one day, and durations give one day or "start<end". Any other type is
 * resolved only when the token holds a part-of-day word, which can move the day forward or back by
 * one. The entities are changed in place, and the returned list holds those same objects.
 */
package com.xiaomi.ai.nlp.factoid.adapters;

import com.xiaomi.ai.nlp.factoid.FactoidEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTimeModel;
import com.xiaomi.ai.nlp.factoid.utils.StringUtils;

import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LotteryAdapter extends DomainAdapter {
  /**
   * The first part-of-day word found in the token decides the result. Only the
   * tomorrow-morning/evening and yesterday-morning/evening forms shift the date; every other match
   * keeps the model's own day.
   */
  public static Pattern pattern = Pattern.compile("上午|下午|中午|早上|早晨|凌晨|晚上|傍晚|今早|今晚|明早|明晚|昨早|昨晚");
  /**
   * Start and end strings must match this layout exactly, or LocalDateTime.parse throws an
   * unchecked DateTimeParseException rather than a ParseException.
   */
  private static final DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
  private static final String timeFormat = "yyyyMMdd";

  private static String resolveDateTime(final DateTimeModel date) throws ParseException {
    return DateTime.fromDateTimeString(date.getValue()).toString(timeFormat);
  }

  /**
   * The start and end are each cut to a day string, and the elapsed time between them decides
   * whether one day or a range is returned.
   */
  private static String resolveDuration(final DateTimeModel date) throws ParseException {
    String startTime = DateTime.fromDateTimeString(date.getStart()).toString(timeFormat);

    String endTime = DateTime.fromDateTimeString(date.getEnd()).toString(timeFormat);

    LocalDateTime begin = LocalDateTime.parse(date.getStart(), format);
    LocalDateTime end = LocalDateTime.parse(date.getEnd(), format);

    // This counts whole 24-hour spans, not calendar days. A start at 20:00 and an end at 08:00 the
    // next morning are 12 hours apart, which is 0 days, so only the start day is returned even
    // though the end lies on another date.
    if (ChronoUnit.DAYS.between(begin, end) == 0) {
      return startTime;
    }
    return startTime + "<" + endTime;
  }

  /**
   * Returns "" when the token has no part-of-day word, and the caller then adds no value.
   */
  private static String resolveReletiveTime(final FactoidEntity entity, final DateTimeModel date)
      throws ParseException {
    Matcher matcher = pattern.matcher(entity.getToken());
    if (!matcher.find()) {
      return "";
    }
    String group = matcher.group();
    DateTime dateTime = DateTime.fromDateTimeString(date.getValue());
    String value = dateTime.toString(timeFormat);
    if (group.equals("明早") || group.equals("明晚")) {
      value = dateTime.plusDays(1).toString(timeFormat);
    } else if (group.equals("昨早") || group.equals("昨晚")) {
      value = dateTime.plusDays(-1).toString(timeFormat);
    }
    return value;
  }

  @Override
  public List<FactoidEntity> adapt(
      final List<FactoidEntity> entityList, final DateTime time, final TimeZone zone)
      throws ParseException {
    List<FactoidEntity> holder = new ArrayList<>();
    for (FactoidEntity entity : entityList) {
      Map<String, DateTimeModel> events = entity.getRefDateTimeModelMap();
      for (Map.Entry<String, DateTimeModel> date_info : events.entrySet()) {
        DateTimeModel dateModel = date_info.getValue();
        if (dateModel.getType().equals("date_time") || dateModel.getType().equals("date")) {
          entity.addRefValue("time", resolveDateTime(dateModel));
          continue;
        }
        if (dateModel.getType().equals("duration")) {
          String startTime = resolveDuration(dateModel);
          entity.addRefValue("time", startTime);
          continue;
        }

        // Types other than date, date_time and duration fall through to here.
        String dateTime = resolveReletiveTime(entity, dateModel);
        if (!StringUtils.isNullOrEmpty(dateTime)) {
          entity.addRefValue("time", dateTime);
        }
      }
      // The filter tests the model map, not the added values. An entity whose only model found no
      // part-of-day word is still returned, just without a "time" value.
      if (entity.getRefDateTimeModelMap().size() > 0) {
        holder.add(entity);
      }
    }

    return holder;
  }
}
