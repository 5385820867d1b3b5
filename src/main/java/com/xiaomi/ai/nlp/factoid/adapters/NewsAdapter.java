/*
 * Adds "yyyyMMdd" day strings under the ref value "time" for each entity's date, date_time and
 * duration models, and returns every entity that has a non-empty date-time model map. A duration
 * collapses to one day when both ends fall on the same calendar day; otherwise it becomes
 * "start<end". Entities are modified in place.
 */
package com.xiaomi.ai.nlp.factoid.adapters;

import com.xiaomi.ai.nlp.factoid.FactoidEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTimeModel;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class NewsAdapter extends DomainAdapter {
  private static final String timeFormat = "yyyyMMdd";

  private static String resolveDateTime(final DateTimeModel date) throws ParseException {
    return DateTime.fromDateTimeString(date.getValue()).toString(timeFormat);
  }

  private static String resolveDuration(final DateTimeModel date) throws ParseException {
    String startTime = DateTime.fromDateTimeString(date.getStart()).toString(timeFormat);

    String endTime = DateTime.fromDateTimeString(date.getEnd()).toString(timeFormat);
    // The comparison is on formatted day strings. Two instants on the same calendar day give a
    // single day, however far apart they are in hours.
    if (startTime.equals(endTime)) {
      return startTime;
    }
    return startTime + "<" + endTime;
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
        // Models of any other type add nothing. The entity is still kept, because the filter below
        // only checks that the map is non-empty.
        if (dateModel.getType().equals("date_time") || dateModel.getType().equals("date")) {

          entity.addRefValue("time", resolveDateTime(dateModel));
          continue;
        }
        if (dateModel.getType().equals("duration")) {
          entity.addRefValue("time", resolveDuration(dateModel));
          continue;
        }
      }
      if (entity.getRefDateTimeModelMap().size() > 0) {
        holder.add(entity);
      }
    }

    return holder;
  }
}
