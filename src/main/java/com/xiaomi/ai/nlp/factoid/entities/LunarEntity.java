/*
 * Represents a matched lunar-calendar date, optionally narrowed by a part of day and an hour, and
 * renders it two ways: toFactoidEntity builds one FactoidEntity carrying a DateTimeModel, and
 * toJson builds a flat JSON object. The constructor fixes grainType from dayType and hasHour.
 * toJson branches on that grain, while toFactoidEntity re-tests dayType and hasHour directly; both
 * pick the same case because these fields are set only in the constructor.
 */
package com.xiaomi.ai.nlp.factoid.entities;

import com.google.gson.JsonObject;
import com.xiaomi.ai.nlp.factoid.FactoidEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTimeModel;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DayType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.GrainType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.TimeSubType;
import com.xiaomi.ai.nlp.factoid.utils.Pair;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

//时间
public class LunarEntity extends Entity {
  private static final String entityTag = "<LunarDate>";
  private DateTime dateTime;
  //是否有上午、下午等标志
  private boolean hasHour;
  //粒度：天、时段（partOfDay）或时间（时分）
  private GrainType grainType;
  //哪天的上午、下午等的标志
  private DayType dayType;

  /**
   * With no dayType the grain is DATE whatever hasHour says. With a dayType, hasHour false gives
   * PARTOFDAY (a span such as an afternoon) and hasHour true gives DATETIME.
   */
  public LunarEntity(int start, int end, String value, DateTime dateTime, DayType dayType,
      boolean hasHour) {
    super(start, end, value);
    this.dateTime = dateTime;
    this.dayType = dayType;
    this.hasHour = hasHour;
    if (dayType == null) {
      this.grainType = GrainType.DATE;
    } else {
      if (!hasHour) {
        this.grainType = GrainType.PARTOFDAY;
      } else {
        this.grainType = GrainType.DATETIME;
      }
    }
  }

  @Override
  public List<FactoidEntity> toFactoidEntity() {
    // The map holds exactly one model, keyed by dateTimeModel.getType(), so the key depends on
    // which branch below runs.
    HashMap<String, DateTimeModel> dateTimeModelHashMap = new HashMap<>();
    DateTimeModel dateTimeModel = null;
    if (dayType == null) {
      // Start and end are the same value, because a plain lunar date is one concrete day.
      dateTimeModel = DateTime.getDateModel(dateTime, dateTime, DateType.LUNARDATE);
      dateTimeModel.setGrain(GrainType.DATE);
      dateTimeModel.setSubType(TimeSubType.CONCRETE);
    } else if (!hasHour) {
      // The part of day becomes a start/end pair built from the date and dayType, and is emitted
      // as a DURATION with no sub type set.
      Pair<DateTime, DateTime> pair = DateTime.getPartOfDayDuration(dateTime, dayType);
      dateTimeModel = DateTime.getDateModel(pair.getKey(), pair.getValue(), DateType.DURATION);
      dateTimeModel.setGrain(GrainType.PARTOFDAY);
    } else {
      // The stored hour is read relative to dayType. The normalized value is kept local, so
      // toJson always prints the raw hour.
      int hour = DateTime.normalizeHour(dayType, dateTime.getHourOfDay());
      DateTime normalized = dateTime.withHourOfDay(hour);
      normalized = normalized.withMinuteOfHour(normalized.getMinuteOfHour());
      dateTimeModel = DateTime.getDateModel(normalized, normalized, DateType.DATETIME);
      dateTimeModel.setGrain(GrainType.DATETIME);
      dateTimeModel.setSubType(TimeSubType.CONCRETE);
    }
    dateTimeModelHashMap.put(dateTimeModel.getType(), dateTimeModel);
    FactoidEntity factoidEntity = new FactoidEntity(getStart(), getEnd(), getText(), null,
        dateTimeModelHashMap);
    return Collections.singletonList(factoidEntity);
  }

  @Override
  public JsonObject toJson() {
    JsonObject entityObject = basicJsonFields();
    entityObject.addProperty("grain_type", this.grainType.toString());
    if (grainType == GrainType.DATE) {
      // Only this branch uses the lunar format; the part-of-day and hour grains print with
      // DateType.DATETIME's format.
      entityObject.addProperty("value", dateTime.toString(DateType.LUNARDATE.getFormat()));
    } else if (grainType == GrainType.PARTOFDAY) {
      Pair<DateTime, DateTime> pair = DateTime.getPartOfDayDuration(dateTime, dayType);
      DateTime start = pair.getKey();
      DateTime end = pair.getValue();
      entityObject
          .addProperty("start", start.toString(DateType.DATETIME.getFormat()));
      entityObject
          .addProperty("end", end.toString(DateType.DATETIME.getFormat()));
    } else if (grainType == GrainType.DATETIME) {
      entityObject.addProperty("value", dateTime.toString(DateType.DATETIME.getFormat()));
    }
    // date_type is LUNARDATE for every grain, although toFactoidEntity types part-of-day and hour
    // results as DURATION and DATETIME.
    entityObject.addProperty("date_type", DateType.LUNARDATE.toString());
    return entityObject;
  }

  @Override
  public String getEntityTag() {
    return entityTag;
  }
}
