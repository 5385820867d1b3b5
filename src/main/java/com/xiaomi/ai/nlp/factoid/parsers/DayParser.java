/*
 * Finds Chinese day-level time expressions and turns each match into a DayEntity whose start and
 * end times are worked out from a reference date. One pattern joins every recognised form as a
 * named-group alternative. parseEntity checks the groups in a fixed order and hands the match to
 * one private parser per form. Forms that contain a number resolve it through Number entities
 * found earlier, which is why Number is the only lower-level type listed. The static offset and
 * part-of-day maps are shared by the word-based parsers. The unit and duration overrides adapt
 * inherited helpers such as parseDuration, parsePastFuture, parseRecent and parseLastNext to whole
 * days.
 */
package com.xiaomi.ai.nlp.factoid.parsers;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;
import com.xiaomi.ai.nlp.factoid.entities.DateTimeUnitEntity;
import com.xiaomi.ai.nlp.factoid.entities.DayEntity;
import com.xiaomi.ai.nlp.factoid.entities.Entity;
import com.xiaomi.ai.nlp.factoid.entities.EntityType;
import com.xiaomi.ai.nlp.factoid.entities.NumberEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DayType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.GrainType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.TimeSubType;
import com.xiaomi.ai.nlp.factoid.utils.MapUtils;
import com.xiaomi.ai.nlp.factoid.utils.Pair;
import com.xiaomi.ai.nlp.factoid.utils.StringUtils;
import com.xiaomi.ai.nlp.factoid.utils.debug.DebugTool;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DayParser extends DateTimeUnitParser {

  /**
   * The alternatives are joined with "|", so at any one position they are tried left to right.
   * Within a group, longer words are listed before their prefixes, such as 明天的后天 before 明天, so the
   * longer word wins. numberDay2 uses a lookbehind to require a preceding "<Number>月" without
   * consuming it. The todayTomorrow group may match the empty string.
   */
  private static Pattern pattern = Pattern.compile(
      StringUtils.join(
          Arrays.asList(
              "(?<numberDay1><Number>)(?:日|号)",
              "(?<=<Number>月)(?<numberDay2><Number>)",

              "(?<dayList>今天|今日|今儿个|今儿|明天的后天|明天|明日|明儿个|明儿|昨天|昨日|昨儿个|昨儿|前天|后天|大前天|大大前天|大后天|大大后天)",
              "(?<dayOffset><Number>)(?:天|日)半?(前|之前|以前|后|之后|以后|过后)",
              "(?<partOfDay>早上|早晨|晨间|下午|晚上|中午|午间|上午|傍晚|黄昏|凌晨|半夜|夜间|夜晚)",
              "(?<abbrDayPart>今早上|今早|明早上|明早|今晚上|今晚|明晚上|明晚|昨晚上|昨晚)",

              "(?<monthLastDay>这个月底|这月底|本月底|月底|这个月末|这月末|本月末|月末|这个月的最后一天|这个月最后一天|本月的最后一天|本月最后一天)",

              "(?:最近|这|近)(?<recentDays><Number>|几)(?:天|日)",
              "(?:过去|未来|之前|之后|今后)的?(?<pastFutureDays><Number>|几|半)(?:天|日)",
              "(?:前|后|接下来|将来)(?<lastNextDays><Number>|几)(?:天|日)",

              "今明(?<todayTomorrow><Number>|)天?",
              "(?<futureTwoDays>明后天?)",
              "(?<recent>最近|近期|这段时间)",
              "(?<dayDuration><Number>)天半?"
          ), "|"));

  /**
   * Offsets in days from the reference date, for dayList and abbrDayPart words; for example 大大前天
   * maps to -4. Every abbrDayPart alternative needs an entry here, because parseAbbrDayPart
   * unboxes the lookup directly.
   */
  private static Map<String, Integer> dayOffsetMap = new HashMap<>();
  /**
   * Maps each partOfDay and abbrDayPart word to the DayType used for its time span. Every
   * alternative of both groups has an entry.
   */
  private static Map<String, DayType> dayTypeMap;
  private static List<EntityType> lowLevelEntityTypes;

  static {
    // DayEntity
    dayOffsetMap.put("今天", 0);
    dayOffsetMap.put("今日", 0);
    dayOffsetMap.put("今儿个", 0);
    dayOffsetMap.put("今儿", 0);
    dayOffsetMap.put("明天", 1);
    dayOffsetMap.put("明日", 1);
    dayOffsetMap.put("明儿个", 1);
    dayOffsetMap.put("明儿", 1);
    dayOffsetMap.put("昨天", -1);
    dayOffsetMap.put("昨日", -1);
    dayOffsetMap.put("昨儿个", -1);
    dayOffsetMap.put("昨儿", -1);
    dayOffsetMap.put("前天", -2);
    dayOffsetMap.put("后天", 2);
    dayOffsetMap.put("大前天", -3);
    dayOffsetMap.put("大后天", 3);
    dayOffsetMap.put("大大前天", -4);
    dayOffsetMap.put("大大后天", 4);
    dayOffsetMap.put("明天的后天", 3);

    dayOffsetMap.put("今早", 0);
    dayOffsetMap.put("今早上", 0);
    dayOffsetMap.put("明早", 1);
    dayOffsetMap.put("明早上", 1);
    dayOffsetMap.put("今晚", 0);
    dayOffsetMap.put("今晚上", 0);
    dayOffsetMap.put("明晚", 1);
    dayOffsetMap.put("明晚上", 1);
    dayOffsetMap.put("昨晚", -1);
    dayOffsetMap.put("昨晚上", -1);

    // DayType
    dayTypeMap = new HashMap<>();
    dayTypeMap.put("早上", DayType.MORNING);
    dayTypeMap.put("早晨", DayType.MORNING);
    dayTypeMap.put("晨间", DayType.MORNING);
    dayTypeMap.put("下午", DayType.AFTERNOON);
    dayTypeMap.put("晚上", DayType.NIGHT);
    dayTypeMap.put("夜间", DayType.NIGHT);
    dayTypeMap.put("夜晚", DayType.NIGHT);
    dayTypeMap.put("中午", DayType.NOON);
    dayTypeMap.put("午间", DayType.NOON);
    dayTypeMap.put("上午", DayType.FORENOON);
    dayTypeMap.put("傍晚", DayType.EVENING);
    dayTypeMap.put("黄昏", DayType.EVENING);
    dayTypeMap.put("凌晨", DayType.EARLY_MORNING);
    dayTypeMap.put("半夜", DayType.EARLY_MORNING);

    dayTypeMap.put("今早", DayType.MORNING);
    dayTypeMap.put("今早上", DayType.MORNING);
    dayTypeMap.put("明早", DayType.MORNING);
    dayTypeMap.put("明早上", DayType.MORNING);
    dayTypeMap.put("今晚", DayType.NIGHT);
    dayTypeMap.put("今晚上", DayType.NIGHT);
    dayTypeMap.put("明晚", DayType.NIGHT);
    dayTypeMap.put("明晚上", DayType.NIGHT);
    dayTypeMap.put("昨晚", DayType.NIGHT);
    dayTypeMap.put("昨晚上", DayType.NIGHT);

    lowLevelEntityTypes = Collections.singletonList(EntityType.Number);
  }

  /**
   * Shifts the reference date by the word's day offset, then takes that day's part-of-day span.
   * For example, 明晚 gives an offset of +1, so the result is the NIGHT span of the next day.
   */
  private Entity parseAbbrDayPart(
      String text,
      Matcher matcher,
      TreeMap<Integer, Entity> entities,
      DateTime refDate) {
    String dayPart = matcher.group("abbrDayPart");

    // The start offset comes from getStartByLastEntity, given the entities found so far.
    // makeEntity then takes the entity text from that offset for the length of the match.
    int begin = getStartByLastEntity(matcher.start(), entities);

    int dayOffset = dayOffsetMap.get(dayPart);
    DateTime refDate1 = refDate.plusDays(dayOffset);

    Pair<DateTime, DateTime> startEndTime = getPartOfDayDuration(refDate1, dayPart);
    DayEntity entity = (DayEntity) makeEntity(text, matcher, begin, startEndTime.getKey(), startEndTime.getValue());
    entity.setGrainType(GrainType.PARTOFDAY);
    entity.setDayType(dayTypeMap.get(dayPart));
    entity.setRelative(true);
    return entity;
  }

  private Entity parseDayDuration(
      String text,
      Matcher matcher,
      TreeMap<Integer, Entity> entities,
      DateTime refDate) {
    // After the inherited day-grain duration is computed, the end is pushed one day later.
    DateTimeUnitEntity entity = parseDuration(text, matcher, entities, refDate, "dayDuration", GrainType.DAY);
    entity.setEndDateTime(entity.getEndDateTime().plusDays(1));
    return entity;
  }

  private Entity parseDayList(
      String text,
      Matcher matcher,
      TreeMap<Integer, Entity> entities,
      DateTime refDate) {
    String dayDesc = matcher.group("dayList");

    int begin = getStartByLastEntity(matcher.start(), entities);

    // Every dayList alternative has an entry, so the default of 0 (today) is only reached by a
    // word added to the pattern but not to the map. For example, with a reference of the 10th, 大后天
    // gives the 13th from 00:00 to 23:59:59.
    int dayOffset = MapUtils.getOrDefault(dayOffsetMap, dayDesc, 0);
    DayEntity dayEntity = (DayEntity) makeEntity(text, matcher, begin, getUnitStart(refDate, dayOffset),
        getUnitEnd(refDate, dayOffset));

    dayEntity.setDateType(DateType.DATE);
    dayEntity.setGrainType(GrainType.DATE);
    dayEntity.setRelative(true);
    return dayEntity;
  }

  private Entity parseDayOffset(
      String text,
      Matcher matcher,
      TreeMap<Integer, Entity> entities,
      DateTime refDate) {
    // The matched number is cast to int, so any fractional part is dropped. A 半 after the day unit
    // does not change the offset.
    NumberEntity numberEntity = (NumberEntity) getEntityByGroup(matcher, "dayOffset", entities);
    int offset = (int) numberEntity.getValue();

    // The whole match is searched, so 前, 之前 and 以前 all make the offset negative: "3天前" gives -3,
    // while "3天后" stays +3.
    if (matcher.group().contains("前")) {
      offset = -1 * offset;
    }

    // Start and end are the same instant: the reference time shifted by the offset, not widened to
    // a whole day.
    DateTime compareDateTime = refDate.plusDays(offset);
    DayEntity dayEntity = (DayEntity) makeEntity(text, matcher, "dayOffset", numberEntity, compareDateTime,
        compareDateTime);

    dayEntity.setDateType(DateType.DATE);
    dayEntity.setGrainType(GrainType.DATE);
    dayEntity.setSubType(TimeSubType.OFFSET);
    dayEntity.setRelative(true);
    return dayEntity;
  }

  private Entity parseFutureTwoDays(
      String text,
      Matcher matcher,
      TreeMap<Integer, Entity> entities,
      DateTime refDate) {

    // Covers tomorrow and the day after. With a reference of the 10th, the span runs from the 11th
    // at 00:00 to the end of the 12th.
    int start = getStartByLastEntity(matcher.start(), entities);

    DateTimeUnitEntity entity = makeEntity(text, matcher, start, refDate.plusDays(1).withTimeAtStartOfDay(),
        refDate.plusDays(2).withTimeAtEndOfDay());
    entity.setRelative(true);
    return entity;
  }

  private Entity parseLastNextDays(
      String text,
      Matcher matcher,
      TreeMap<Integer, Entity> entities,
      DateTime refDate) {
    return parseLastNext(text, matcher, entities, refDate, "lastNextDays", GrainType.DAY);
  }

  private Entity parseMonthLastDay(
      String text,
      Matcher matcher,
      TreeMap<Integer, Entity> entities,
      DateTime refDate) {

    // withMaxDayOfMonth keeps the reference month. For example, a reference in February 2023 gives
    // the 28th, and 28 is also stored as the date number.
    int begin = getStartByLastEntity(matcher.start(), entities);

    DateTime starDay = refDate.withMaxDayOfMonth();
    DayEntity dateTimeEntity = (DayEntity) makeEntity(text, matcher, begin, starDay.withTimeAtStartOfDay(),
        starDay.withTimeAtEndOfDay());
    dateTimeEntity.setDateNumber(refDate.getMaxDayOfMonth());
    dateTimeEntity.setDateType(DateType.DATE);
    dateTimeEntity.setGrainType(GrainType.DATE);
    dateTimeEntity.setSubType(TimeSubType.CONCRETE);
    dateTimeEntity.setRelative(true);

    return dateTimeEntity;
  }

  private Entity parseNumberDay(
      String text,
      Matcher matcher,
      TreeMap<Integer, Entity> entities,
      DateTime refDate,
      String groupName) {
    NumberEntity numberEntity = (NumberEntity) getEntityByGroup(matcher, groupName, entities);

    int number = (int) numberEntity.getValue();

    // Only the range 1–31 is checked, not the actual length of the month. Returning null rejects
    // the match, so "40号" yields no entity.
    if (number < 1 || number > 31) {
      return null;
    }

    // The start and end times stay at the reference date. The day itself is carried only in
    // dateNumber.
    DayEntity dayEntity = (DayEntity) makeEntity(text, matcher, groupName, numberEntity, refDate, refDate);
    dayEntity.setDateNumber(number);
    dayEntity.setDateType(DateType.DATE);
    dayEntity.setGrainType(GrainType.DATE);
    dayEntity.setSubType(TimeSubType.CONCRETE);

    return dayEntity;
  }

  private Entity parsePartOfDay(
      String text,
      Matcher matcher,
      TreeMap<Integer, Entity> entities,
      DateTime refDate) {
    String dayPart = matcher.group("partOfDay");

    int begin = getStartByLastEntity(matcher.start(), entities);

    // The span is on the reference date itself, and unlike the abbreviated forms the entity is not
    // marked relative.
    Pair<DateTime, DateTime> startEndTime = getPartOfDayDuration(refDate, dayPart);
    DayEntity unitEntity = (DayEntity) makeEntity(text, matcher, begin, startEndTime.getKey(),
        startEndTime.getValue());
    unitEntity.setGrainType(GrainType.PARTOFDAY);
    unitEntity.setDayType(dayTypeMap.get(dayPart));
    return unitEntity;
  }

  private Entity parsePastFutureDays(
      String text,
      Matcher matcher,
      TreeMap<Integer, Entity> entities,
      DateTime refDate) {
    DateTimeUnitEntity entity = parsePastFuture(text, matcher, entities, refDate, "pastFutureDays", GrainType.DAY);
    // Half a day is 43,200,000 ms. If the inherited span ends more than 12 hours after the
    // reference, both ends move one day later. If it ends more than 12 hours before the reference,
    // both ends move one day earlier. The two checks run in sequence, but after a later shift the
    // end only grows, so the second check cannot then fire.
    long halfDayDuration = 12 * 60 * 60 * 1000;
    if (entity.getEndDateTime().getMillis() > refDate.getMillis() + halfDayDuration) {
      entity.setStartDateTime(entity.getStartDateTime().plusDays(1));
      entity.setEndDateTime(entity.getEndDateTime().plusDays(1));
    }
    if (entity.getEndDateTime().getMillis() < refDate.getMillis() - halfDayDuration) {
      entity.setStartDateTime(entity.getStartDateTime().plusDays(-1));
      entity.setEndDateTime(entity.getEndDateTime().plusDays(-1));
    }
    return entity;
  }

  private Entity parseRecentDays(
      String text,
      Matcher matcher,
      TreeMap<Integer, Entity> entities,
      DateTime refDate) {
    // The inherited recent span is snapped outward to whole days: the start goes to midnight and
    // the end to the end of its day.
    DateTimeUnitEntity entity = parseRecent(text, matcher, entities, refDate, "recentDays");
    entity.setStartDateTime(entity.getStartDateTime().withTimeAtStartOfDay());
    entity.setEndDateTime(entity.getEndDateTime().withTimeAtEndOfDay());
    return entity;
  }

  private Entity parseRecentStr(
      String text,
      Matcher matcher,
      TreeMap<Integer, Entity> entities,
      DateTime refDate) {

    int begin = getStartByLastEntity(matcher.start(), entities);

    // 最近, 近期 and 这段时间 all become five calendar days, from two days before the reference through
    // two days after it, with RECENT grain.
    DateTimeUnitEntity entity = makeEntity(text, matcher, begin, refDate.plusDays(-2).withTimeAtStartOfDay(),
        refDate.plusDays(2).withTimeAtEndOfDay());
    entity.setGrainType(GrainType.RECENT);
    entity.setRelative(true);
    return entity;
  }

  private Entity parseTodayTomorrow(
      String text,
      Matcher matcher,
      TreeMap<Integer, Entity> entities,
      DateTime refDate) {
    // For a bare 今明 the group is empty, so this lookup may yield null, and the branch below
    // handles that case.
    NumberEntity numberEntity = (NumberEntity) getEntityByGroup(matcher, "todayTomorrow", entities);
    DateTimeUnitEntity entity;
    if (numberEntity == null) {
      // A bare 今明 or 今明天 leaves the group empty, with no number to expand from.
      entity = makeEntity(text, matcher, getStartByLastEntity(matcher.start(), entities), refDate.withTimeAtStartOfDay(),
          refDate.plusDays(1).withTimeAtEndOfDay());
    } else {
      // Both branches give the same span, from today at 00:00 to the end of tomorrow. Only the
      // text bounds differ: here they are expanded around the number.
      entity = makeEntity(text, matcher, "todayTomorrow", numberEntity, refDate.withTimeAtStartOfDay(),
          refDate.plusDays(1).withTimeAtEndOfDay());
    }
    entity.setRelative(true);
    return entity;
  }

  @Override
  protected DateTimeUnitEntity makeEntity(
      String text,
      Matcher matcher,
      String name,
      NumberEntity numberEntity,
      DateTime startTime,
      DateTime endTime) {
    // The bounds are expanded around the named group and its NumberEntity, so the entity text
    // covers the original number text and not just the pattern match.
    int start = expandStart(matcher, name, numberEntity);
    int end = expandEnd(matcher, name, numberEntity);
    String entityText = text.substring(start, end);
    return new DayEntity(start, end, entityText, startTime, endTime);
  }

  @Override
  protected Entity parseEntity(
      String text,
      Matcher matcher,
      TreeMap<Integer, Entity> entities,
      DateTime refDate,
      DebugTool debugTool,
      boolean IS_DEBUG) {
    // Only the groups of the alternative that matched are non-null, so the first non-null group in
    // this order decides which parser runs. A null return means no entity is made for this match.
    if (matcher.group("numberDay1") != null) {
      debugMatchingGroup(IS_DEBUG, debugTool, "numberDay1");
      return parseNumberDay(text, matcher, entities, refDate, "numberDay1");
    } else if (matcher.group("numberDay2") != null) {
      debugMatchingGroup(IS_DEBUG, debugTool, "numberDay2");
      return parseNumberDay(text, matcher, entities, refDate, "numberDay2");
    } else if (matcher.group("dayList") != null) {
      debugMatchingGroup(IS_DEBUG, debugTool, "dayList");
      return parseDayList(text, matcher, entities, refDate);
    } else if (matcher.group("dayOffset") != null) {
      debugMatchingGroup(IS_DEBUG, debugTool, "dayOffset");
      return parseDayOffset(text, matcher, entities, refDate);
    } else if (matcher.group("partOfDay") != null) {
      debugMatchingGroup(IS_DEBUG, debugTool, "partOfDay");
      return parsePartOfDay(text, matcher, entities, refDate);
    } else if (matcher.group("abbrDayPart") != null) {
      debugMatchingGroup(IS_DEBUG, debugTool, "abbrDayPart");
      return parseAbbrDayPart(text, matcher, entities, refDate);
    } else if (matcher.group("monthLastDay") != null) {
      debugMatchingGroup(IS_DEBUG, debugTool, "monthLastDay");
      return parseMonthLastDay(text, matcher, entities, refDate);
    } else if (matcher.group("recentDays") != null) {
      debugMatchingGroup(IS_DEBUG, debugTool, "recentDays");
      return parseRecentDays(text, matcher, entities, refDate);
    } else if (matcher.group("pastFutureDays") != null) {
      debugMatchingGroup(IS_DEBUG, debugTool, "pastFutureDays");
      return parsePastFutureDays(text, matcher, entities, refDate);
    } else if (matcher.group("lastNextDays") != null) {
      debugMatchingGroup(IS_DEBUG, debugTool, "lastNextDays");
      return parseLastNextDays(text, matcher, entities, refDate);
    } else if (matcher.group("todayTomorrow") != null) {
      // The number inside todayTomorrow is optional. A bare 今明 leaves this group empty, not
      // null.
      debugMatchingGroup(IS_DEBUG, debugTool, "todayTomorrow");
      return parseTodayTomorrow(text, matcher, entities, refDate);
    } else if (matcher.group("futureTwoDays") != null) {
      debugMatchingGroup(IS_DEBUG, debugTool, "futureTwoDays");
      return parseFutureTwoDays(text, matcher, entities, refDate);
    } else if (matcher.group("recent") != null) {
      debugMatchingGroup(IS_DEBUG, debugTool, "recent");
      return parseRecentStr(text, matcher, entities, refDate);
    } else if (matcher.group("dayDuration") != null) {
      debugMatchingGroup(IS_DEBUG, debugTool, "dayDuration");
      return parseDayDuration(text, matcher, entities, refDate);
    } else {
      debugMatchingGroup(IS_DEBUG, debugTool, "None");
      return null;
    }
  }

  @Override
  protected DateTimeUnitEntity makeEntity(
      String text,
      Matcher matcher,
      int start,
      DateTime startTime,
      DateTime endTime) {
    // The end assumes the span in the text has the same length as the match, counted from the
    // start offset given by the caller.
    int end = start + matcher.end() - matcher.start();
    String entityText = text.substring(start, end);
    return new DayEntity(start, end, entityText, startTime, endTime);
  }

  /**
   * The span boundaries for each DayType come from DateTime.getPartOfDayDuration, applied to the
   * day that refDate1 already points at.
   */
  private Pair<DateTime, DateTime> getPartOfDayDuration(DateTime refDate1, String dayPart) {
    DayType partType = dayTypeMap.get(dayPart);
    Pair<DateTime, DateTime> startEndTime = DateTime.getPartOfDayDuration(refDate1, partType);
    return startEndTime;
  }

  @Override
  protected DateTime getDurationEnd(
      DateTime refDate,
      int offset,
      int halfDurationInDays) {
    // A positive offset is reduced by one, so today counts as the first day: offset 3 ends at the
    // reference plus 2 days. Each half-day unit then adds 12 hours.
    return refDate.plusDays(offset > 0 ? offset - 1 : offset)
        .plusHours(halfDurationInDays * 12);
  }

  @Override
  protected DateTime getDurationStart(
      DateTime refDate,
      int offset,
      int halfDurationInDays) {
    // The mirror of getDurationEnd for past spans: offset -3 starts at the reference minus 2 days,
    // so today counts as one of the three. Positive offsets are used unchanged.
    return refDate.plusDays(offset < 0 ? offset + 1 : offset)
        .plusHours(halfDurationInDays * 12);
  }

  @Override
  protected EntityType getEntityType() {
    return EntityType.Day;
  }

  @Override
  protected List<EntityType> getLowLevelEntityTypes() {
    return lowLevelEntityTypes;
  }

  @Override
  public String getName() {
    return "DayParser";
  }

  @Override
  protected Pattern getPattern() {
    return pattern;
  }

  @Override
  protected DateTime getUnitEnd(
      DateTime refDate,
      int offset) {
    // The unit ends at 23:59:59 of the shifted day.
    return refDate.plusDays(offset).withTime(23, 59, 59);
  }

  @Override
  protected DateTime getUnitStart(
      DateTime refDate,
      int offset) {
    // The unit starts at midnight of the shifted day. Together with getUnitEnd, it bounds a single
    // calendar day.
    return refDate.plusDays(offset).withTimeAtStartOfDay();
  }
}
