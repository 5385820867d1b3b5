/*
 * Rewrites sports entities so that their ref values hold a JSON description of their date-time
 * model, including epoch-millisecond timestamps in the given time zone. Entities without models
 * are skipped. Entities whose token says "now" are removed from the caller's list as well as left
 * out of the result. A date or date_time model with date grain is also widened to a whole-day
 * duration, and that JSON is written after the original under the same key, so it replaces it.
 * With several models, the last one written wins.
 */
package com.xiaomi.ai.nlp.factoid.adapters;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.xiaomi.ai.nlp.factoid.FactoidEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTimeModel;
import com.xiaomi.ai.nlp.factoid.entities.datetime.GrainType;
import com.xiaomi.ai.nlp.factoid.utils.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SportsAdapter extends DomainAdapter {
  /**
   * One day in milliseconds (86,400,000) and half a day (43,200,000).
   */
  public static final long DAY = 24 * 60 * 60 * 1000;
  public static final long HALF_DAY = 12 * 60 * 60 * 1000;
  public static Pattern pattern =
      Pattern.compile("上午|下午|中午|早上|早晨|凌晨|晚上|傍晚|今早|今晚|明早|明晚");
  public static Pattern nowPattern = Pattern.compile("当前|现在|此时此刻|此时|此刻");
  private static final Gson gson;

  static {
    final GsonBuilder builder = new GsonBuilder();
    // The IDENTITY policy keeps the Java field names of DateTimeModel as the JSON keys.
    builder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
    gson = builder.create();
  }

  /**
   * Builds a date-grain duration that runs from the start of the model's day to the end of that
   * day. Its times use the same layout the timestamps are later parsed from.
   */
  private static DateTimeModel resolveDate(final DateTimeModel date) throws ParseException {
    DateTimeModel resolvedDate = new DateTimeModel();
    resolvedDate.setType("duration");
    resolvedDate.setGrain(GrainType.DATE);

    DateTime dateTime = DateTime.fromDateTimeString(date.getValue());
    resolvedDate.setStart(
        dateTime.withTimeAtStartOfDay().toString("yyyy-MM-dd'T'HH:mm:ss"));
    resolvedDate.setEnd(
        dateTime.withTimeAtEndOfDay().toString("yyyy-MM-dd'T'HH:mm:ss"));
    return resolvedDate;
  }

  /**
   * Serializes every field of the model to a JSON tree, then adds the token and a millisecond
   * timestamp for each non-empty value, start or end. The resulting string is put under valueName,
   * replacing any earlier entry in refValue.
   */
  private static void setDateTimeRefValue(
      final String token,
      final String valueName,
      final DateTimeModel date,
      final Map<String, String> refValue,
      final TimeZone timeZone)
      throws ParseException {
    JsonObject jsonObject = (JsonObject) gson.toJsonTree(date);
    jsonObject.addProperty("token", token);

    if (StringUtils.isNotEmpty(date.getValue())) {
      jsonObject.addProperty(
          "value_timestamp", DateTime.getMillis(date.getValue(), timeZone));
    }
    if (StringUtils.isNotEmpty(date.getStart())) {
      jsonObject.addProperty(
          "start_timestamp", DateTime.getMillis(date.getStart(), timeZone));
    }
    if (StringUtils.isNotEmpty(date.getEnd())) {
      jsonObject.addProperty(
          "end_timestamp", DateTime.getMillis(date.getEnd(), timeZone));
    }

    refValue.put(valueName, gson.toJson(jsonObject));
  }

  @Override
  public List<FactoidEntity> adapt(
      final List<FactoidEntity> entityList, final DateTime time, final TimeZone zone)
      throws ParseException {
    List<FactoidEntity> holder = new ArrayList<>();
    for (Iterator<FactoidEntity> iterator = entityList.iterator(); iterator.hasNext(); ) {
      FactoidEntity entity = iterator.next();
      // These entities are skipped without being removed from the input list.
      if (entity.getRefDateTimeModelMap().size() == 0) {
        continue;
      }
      Matcher m1 = nowPattern.matcher(entity.getToken());
      if (m1.find()) {
        // This removes the entity from the caller's list, so entityList must support removal
        // through its iterator.
        iterator.remove();
        continue;
      }
      Map<String, String> refValue = new HashMap<>();
      for (Map.Entry<String, DateTimeModel> date_info : entity.getRefDateTimeModelMap()
          .entrySet()) {
        DateTimeModel dateModel = date_info.getValue();
        setDateTimeRefValue(entity.getToken(), "datetime", dateModel, refValue, zone);
        // The grain is compared with the plain string "date".
        if ((dateModel.getType().equals("date_time") || dateModel.getType().equals("date"))
            && dateModel.getGrain().equals("date")) {
          DateTimeModel resolvedDate = resolveDate(dateModel);
          setDateTimeRefValue(entity.getToken(), "datetime", resolvedDate, refValue, zone);
        }
      }
      // The entity's earlier ref values are discarded in favour of the new map, which holds only
      // "datetime".
      entity.setRefValues(refValue);
      holder.add(entity);
    }

    return holder;
  }
}
