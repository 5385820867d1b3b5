/*
 * Turns date models into compact yyyyMMdd strings stored under the ref key time. Dates and
 * date-times give one day. Durations give one day when start and end are less than a whole day
 * apart, and start<end otherwise. Entities without models are left out of the result.
 */
package com.xiaomi.ai.nlp.factoid.adapters;

import com.xiaomi.ai.nlp.factoid.FactoidEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTimeModel;

import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class HotelAdapter extends DomainAdapter {

  private static final String timeFormat = "yyyyMMdd";

  /**
   * Duration start and end must match this pattern exactly, or LocalDateTime.parse throws
   * DateTimeParseException.
   */
  private static final DateTimeFormatter format = DateTimeFormatter
      .ofPattern("yyyy-MM-dd'T'HH:mm:ss");

  @Override
  public List<FactoidEntity> adapt(List<FactoidEntity> entities, DateTime reference,
      TimeZone timeZone) throws ParseException {
    List<FactoidEntity> res = new ArrayList<>();
    for(FactoidEntity entity : entities) {
      for(Map.Entry<String, DateTimeModel> entry: entity.getRefDateTimeModelMap().entrySet()) {
        DateTimeModel refValue = entry.getValue();
        if (refValue.getType().equals("date_time") ||
            refValue.getType().equals("date")) {
          String dateTimeString = resolveDateTime(refValue);
          entity.addRefValue("time", dateTimeString);
        } else if (refValue.getType().equals("duration")) {
          String durationString = resolveDuration(refValue);
          entity.addRefValue("time", durationString);
        }
      }
      if(entity.getRefDateTimeModelMap().size() > 0) {
        res.add(entity);
      }
    }
    return res;
  }

  private static String resolveDateTime(DateTimeModel dateTimeModel) throws ParseException {
    String value = dateTimeModel.getValue();
    DateTime date = DateTime.fromDateTimeString(value);
    return date.toString(timeFormat);
  }

  private static String resolveDuration(DateTimeModel duration) throws ParseException {
    String start = DateTime.fromDateTimeString(duration.getStart()).toString(timeFormat);
    String end = DateTime.fromDateTimeString(duration.getEnd()).toString(timeFormat);

    LocalDateTime startTime = LocalDateTime.parse(duration.getStart(), format);
    LocalDateTime endTime = LocalDateTime.parse(duration.getEnd(), format);

    // DAYS.between counts whole 24-hour spans. A start at 00:00:00 and an end at 23:59:59 the same
    // day give 0, so only one date is returned. An end a full day or more later gives two compact
    // dates joined by <.
    final long days = ChronoUnit.DAYS.between(startTime, endTime);
    if (days == 0) {
      return start;
    } else {
      return start + "<" + end;
    }
  }

}
