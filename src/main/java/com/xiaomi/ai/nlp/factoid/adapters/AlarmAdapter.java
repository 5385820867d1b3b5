/*
 * Post-processes extracted time entities into JSON ref values keyed by model type. Entities whose
 * token means "now" are dropped, and whole-day dates become day-long durations. adapt works
 * through each model: it calls resolvePartOfDay to pin part-of-day durations to today's hours,
 * resolveDate to widen dates, and setDateTimeRefValue to serialise models with epoch-millisecond
 * timestamps. A morning clock time earlier than the reference on the same day gets twelve hours
 * added when the token says 今天. All helpers are static and share the fixed patterns, the hour
 * table and one Gson instance.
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
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class AlarmAdapter extends DomainAdapter {

  /**
   * Milliseconds in 24 hours, used to count whole days between instants.
   */
  public final static long DAY = 86400000L;

  /**
   * Twelve hours in milliseconds. It is both the window for the morning check and the shift
   * applied to a past morning time.
   */
  public final static long HALF_DAY = 43200000L;

  private static final Gson gson;

  static {
    GsonBuilder builder = new GsonBuilder();
    // IDENTITY keeps JSON property names identical to the model's Java field names.
    builder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
    gson = builder.create();
  }

  /**
   * A token containing any of these part-of-day words is left without the same-day morning
   * adjustment in adapt.
   */
  public static Pattern pattern = Pattern.compile("上午|下午|中午|早上|早晨|凌晨|晚上|傍晚|今早|今晚|明早|明晚");

  /**
   * Entities whose token contains any of these words are removed from the caller's list and not
   * returned.
   */
  public static Pattern nowPattern = Pattern.compile("当前|现在|此时此刻|此时|此刻");

  /**
   * Maps a part-of-day word to its start and end hour. An end of 0 means midnight closing the day,
   * so 晚上 spans 18:00 to the next day's 00:00.
   */
  private static final Map<String, Pair<Integer, Integer> > podDurationMap = new HashMap<String, Pair<Integer, Integer> >() {{
    // 晨间
    put("早上", new ImmutablePair<>(4, 12));
    put("早晨", new ImmutablePair<>(4, 12));
    put("晨间", new ImmutablePair<>(4, 12));
    put("清晨", new ImmutablePair<>(4, 12));
    // 上午
    put("上午", new ImmutablePair<>(8, 12));
    // 中午
    put("中午", new ImmutablePair<>(12, 14));
    put("午间", new ImmutablePair<>(12, 14));
    // 下午
    put("下午", new ImmutablePair<>(12, 18));
    // 晚上
    put("晚上", new ImmutablePair<>(18, 0));
    put("晚间", new ImmutablePair<>(18, 0));
    put("夜里", new ImmutablePair<>(18, 0));
    put("夜间", new ImmutablePair<>(18, 0));
    put("夜晚", new ImmutablePair<>(18, 0));
    // 凌晨
    put("午夜", new ImmutablePair<>(0, 6));
    put("凌晨", new ImmutablePair<>(0, 6));
    put("半夜", new ImmutablePair<>(0, 6));
    // 傍晚
    put("黄昏", new ImmutablePair<>(17, 19));
    put("傍晚", new ImmutablePair<>(17, 19));
  }};

  /**
   * Builds a new model of grain date covering the whole day of the source value, from start of day
   * to end of day, keeping the source's type and calendar.
   */
  private static DateTimeModel resolveDate(DateTimeModel dateTimeModel) throws ParseException {
    DateTimeModel res = new DateTimeModel();
    res.setType(dateTimeModel.getType());
    res.setGrain(GrainType.DATE);

    String value = dateTimeModel.getValue();
    DateTime date = DateTime.fromDateTimeString(value);

    res.setStart(date.withTimeAtStartOfDay().toString("yyyy-MM-dd'T'HH:mm:ss"));
    res.setEnd(date.withTimeAtEndOfDay().toString("yyyy-MM-dd'T'HH:mm:ss"));
    res.setCalendar(dateTimeModel.getCalendar());
    return res;
  }

  /**
   * Precondition: token must be a key of podDurationMap, otherwise range is null and unboxing
   * throws. A range ending at 0 always gets today's start hour through tomorrow's midnight. Other
   * ranges are set to today only while the reference hour is at most the end hour. For example, 上午
   * (8,12) at 10:00 becomes today 08:00 to 12:00, but at 15:00 the model keeps its own start and
   * end.
   */
  private static void resolvePartOfDay(DateTimeModel model, String token, DateTime nowDate, TimeZone timeZone) {
    Pair<Integer, Integer> range = podDurationMap.get(token);

    int startTime = range.getLeft();
    int endTime = range.getRight();

    int nowYear = nowDate.getYear();
    int nowMonth = nowDate.getMonthOfYear();
    int nowDay = nowDate.getDayOfMonth();
    int nowHour = nowDate.getHourOfDay();

    String start = model.getStart();
    String end = model.getEnd();

    if (endTime == 0) {
      // 晚上, 夜间等
      start = new DateTime(nowYear, nowMonth, nowDay, startTime, 0, 0, timeZone)
          .toString("yyyy-MM-dd'T'HH:mm:ss", timeZone);
      end = new DateTime(nowYear, nowMonth, nowDay, endTime, 0, 0, timeZone)
          .plusDays(1)
          .toString("yyyy-MM-dd'T'HH:mm:ss", timeZone);
    } else {
      // 上午, 下午等
      if (nowHour <= endTime) {
        start = new DateTime(nowYear, nowMonth, nowDay, startTime, 0, 0, timeZone)
            .toString("yyyy-MM-dd'T'HH:mm:ss", timeZone);
        end = new DateTime(nowYear, nowMonth, nowDay, endTime, 0, 0, timeZone)
            .toString("yyyy-MM-dd'T'HH:mm:ss", timeZone);
      }
    }
    model.setStart(start);
    model.setEnd(end);
  }

  private static void setDateTimeRefValue(String token, String refKey, DateTimeModel refValue,
                                            Map<String, String> refValues, TimeZone timeZone, String schema) throws ParseException {
    // The model is serialised with its own fields, then token, timestamps and schema are added on
    // top. A later call with the same refKey overwrites the earlier entry.
    JsonObject ele = (JsonObject) gson.toJsonTree(refValue);
    ele.addProperty("token", token);

    if(StringUtils.isNotEmpty(refValue.getValue())) {
      // Each timestamp is added only for a non-empty string, so an absent part leaves no key.
      ele.addProperty("value_timestamp", DateTime.getMillis(refValue.getValue(), timeZone));
    }
    if(StringUtils.isNotEmpty(refValue.getStart())) {
      ele.addProperty("start_timestamp", DateTime.getMillis(refValue.getStart(), timeZone));
    }
    if(StringUtils.isNotEmpty(refValue.getEnd())) {
      ele.addProperty("end_timestamp", DateTime.getMillis(refValue.getEnd(), timeZone));
    }

    // Schema is written only when the model has an end.
    if(StringUtils.isNotEmpty(refValue.getEnd())) {
      ele.addProperty("schema", schema);
    }

    ele.remove("calendar");

    refValues.put(refKey, ele.toString());
  }

  @Override
  public List<FactoidEntity> adapt(List<FactoidEntity> entities, DateTime reference,
      TimeZone timeZone) throws ParseException {
    List<FactoidEntity> res = new ArrayList<>();
    // An explicit iterator is used because "now" entities are removed from the input list itself,
    // so that list must support removal. Entities with no models are skipped and are neither
    // removed nor returned.
    for (Iterator<FactoidEntity> it = entities.iterator(); it.hasNext();) {
      FactoidEntity entity = it.next();
      Map<String, DateTimeModel> modelMap = entity.getRefDateTimeModelMap();
      if (modelMap.size() == 0) {
        continue;
      }

      if (nowPattern.matcher(entity.getToken()).find()) {
        it.remove();
        continue;
      }

      Map<String, String> refValues = new HashMap<>();
      for (Map.Entry<String, DateTimeModel> entry : entity.getRefDateTimeModelMap().entrySet()) {
        DateTimeModel refModel = entry.getValue();
        // The model type doubles as the key in refValues.
        String refToken = refModel.getType();

        // Only a part_of_day duration whose whole token is a table word, such as 晚上, is rewritten.
        // A longer token such as 今天晚上 is not a key and stays as extracted.
        if (refToken.equals("duration") && refModel.getGrain().equals("part_of_day")) {
          if (podDurationMap.containsKey(entity.getToken())) {
            // 指定 entity_token 通过 pod 时长进行转换
            resolvePartOfDay(refModel, entity.getToken(), reference, timeZone);
          }
        }

        setDateTimeRefValue(entity.getToken(), refToken, refModel, refValues, timeZone, entity.getSchema());

        if (refModel.getType().equals("date_time") || refModel.getType().equals("date")
            || refModel.getType().equals("lunar_date")) {

          // A date-grained value becomes a single duration model spanning that day. The entity's
          // model map is replaced with only that entry.
          if (refModel.getGrain().equals("date") ||
              refModel.getGrain().equals("lunar_date")) {
            // TimeEntity -> DurationEntity
            DateTimeModel durationModel = resolveDate(refModel);
            HashMap<String, DateTimeModel> mapInfo = new HashMap<>();
            mapInfo.put("duration", durationModel);
            entity.setRefDateTimeModelMap(mapInfo);
            setDateTimeRefValue(entity.getToken(), "duration", durationModel, refValues, timeZone, entity.getSchema());

          } else if(refModel.getGrain().equals("date_time") && refModel.getSubType() != null && !refModel.getSubType().equals("offset")) {
            // @todo 全局匹配 考虑 根据 refValue 的key 进行过滤 跳过不匹配的
            if (pattern.matcher(entity.getToken()).find()) {
              // A part-of-day word in the token leaves the value as extracted. This continue, like
              // the others in this loop, also skips the date and lunar_date removal below for this
              // model.
              continue;
            }

            DateTime dateTime = DateTime.fromDateTimeString(refModel.getValue(), timeZone);

            // 判断日期是否在同一天 (不含 dateTime)
            DateTime nowDate = new DateTime(reference.getMillis(), timeZone).withTimeAtStartOfDay();
            DateTime checkDate = new DateTime(reference.getMillis(), timeZone).withTimeAtStartOfDay();
            // Counts whole days from the reference day's midnight to dateTime, truncated by
            // integer division. For example, a value two days later at 07:30 gives (2 × 86400000 +
            // 27000000) / 86400000 = 2, so checkDate becomes midnight of the value's own day.
            int dayDiff = (int) ((dateTime.getMillis() - checkDate.getMillis()) / AlarmAdapter.DAY);
            checkDate = nowDate.plusDays(dayDiff);

            // checkDate < dateTime < checkDate+ half_day
            if (dateTime.getMillis() > checkDate.getMillis() &&
                dateTime.getMillis() < checkDate.getMillis() + AlarmAdapter.HALF_DAY) {
              // 今天
              if (dateTime.getMillis() < reference.getMillis() && entity.getToken().contains("今天")) {
                // A morning time on its day that has already passed, with 今天 in the token, is
                // moved twelve hours later; for example, 08:00 with a 15:00 reference becomes
                // 20:00. The model is updated in place, while refValues keeps the string recorded
                // before.
                long newDateInternal = DateTime.getMillis(refModel.getValue(), timeZone) + AlarmAdapter.HALF_DAY;
                DateTime compensation = new DateTime(newDateInternal, timeZone);
                String compensationValue = compensation.toString("yyyy-MM-dd'T'HH:mm:ss");
                refModel.setValue(compensationValue);
                continue;
              } else {
                // A morning time more than twelve hours in the past is left untouched. Otherwise,
                // including any future morning time, the entity keeps only this date_time model.
                if (dateTime.getMillis() < reference.getMillis() &&
                     dateTime.getMillis()  + AlarmAdapter.HALF_DAY < reference.getMillis()) {
                  continue;
                } else {
                  // 当天不准确
                  HashMap<String, DateTimeModel> mapInfo = new HashMap<>();
                  mapInfo.put("date_time", refModel);
                  entity.setRefDateTimeModelMap(mapInfo);
                }
              }
            }

          } else if ("offset".equals(refModel.getSubType())) {
            // An offset-subtype model replaces the map with a single offset entry and is also
            // recorded under the offset key; the equals call is null-safe on subType.
            HashMap<String, DateTimeModel> mapInfo = new HashMap<>();
            mapInfo.put("offset", refModel);
            entity.setRefDateTimeModelMap(mapInfo);

            setDateTimeRefValue(entity.getToken(), "offset", refModel, refValues, timeZone, entity.getSchema());
          }
        }

        // ref values clear
        removeRefValue(refValues, "date");
        removeRefValue(refValues, "lunar_date");
      }
      entity.setRefValues(refValues);
      res.add(entity);
    }
    return res;
  }

  private static void removeRefValue(Map<String, String> refValues, String key) {
    refValues.remove(key);
  }

}
