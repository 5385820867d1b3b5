/*
 * Recognizes Chinese week expressions in text where numbers are already tagged as Number entities.
 * It turns each into a WeekEntity whose start and end are computed from a reference DateTime.
 * Expressions covered are this, last or next week, weekdays and weekends, N weeks ago or later,
 * recent, past or future N weeks, and bare week counts. One combined regex holds a named group per
 * alternative. parseEntity picks the helper for whichever group matched. Each helper shifts ref by
 * whole weeks and builds the entity through makeEntity or the inherited range helpers.
 */
package com.xiaomi.ai.nlp.factoid.parsers;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;
import com.xiaomi.ai.nlp.factoid.entities.DateTimeUnitEntity;
import com.xiaomi.ai.nlp.factoid.entities.Entity;
import com.xiaomi.ai.nlp.factoid.entities.EntityType;
import com.xiaomi.ai.nlp.factoid.entities.NumberEntity;
import com.xiaomi.ai.nlp.factoid.entities.WeekEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.GrainType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.TimeSubType;
import com.xiaomi.ai.nlp.factoid.utils.MapUtils;
import com.xiaomi.ai.nlp.factoid.utils.NumberConverter;
import com.xiaomi.ai.nlp.factoid.utils.StringUtils;
import com.xiaomi.ai.nlp.factoid.utils.debug.DebugTool;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WeekParser extends DateTimeUnitParser {

  /**
   * The alternatives are joined with "|", each carrying its own named group so parseEntity can
   * tell them apart; group start offsets are later used as keys into lowLevelEntities. The
   * lookahead in weekDuration1 keeps 天气 out of the match, and weekDuration2's negative lookahead
   * rejects a week word followed by a number, 日 or 天.
   */
  private static Pattern pattern = Pattern.compile(StringUtils.join(Arrays.asList(
      "(?<weekList>本|这|上|下|上上|下下)个?(?:周|礼拜|星期)?(?:周|礼拜|星期)"
          + "(?<weekDay1><Number>|日|天气?温?|末)?",
      "(?:周|礼拜|星期)(?<weekDay2><Number>|日|天|末)",
      "(?<weekOffset><Number>)个?(?:周|礼拜|星期)(前|之前|以前|后|之后|以后|过后)",
      "最?近(?<recentWeeks><Number>|几)个?(?:周|礼拜|星期)",
      "(?:过去|未来|之前|之后|今后)的?(?<pastFutureWeeks><Number>|几)个?(?:周|礼拜|星期)",
      "(?:上|前|下|后)(?<lastNextWeeks><Number>)个?(?:周|礼拜|星期)",
      "(?<weekDuration1><Number>)个?(?:周|礼拜|星期)(?=天气)",
      "(?<weekDuration2><Number>)个?(?:周|礼拜|星期)(?!<Number>|日|天)"), "|"));

  private static List<EntityType> lowLevelEntityTypes = Collections.singletonList(
      EntityType.Number);

  /**
   * Maps the weekList prefix to a week offset from ref, e.g. 上上 gives -2, so 上上周 is the week two
   * weeks before ref's week.
   */
  private static Map<String, Integer> weekOffsetMap = new HashMap<String, Integer>() {{
    put("本", 0);
    put("这", 0);
    put("上", -1);
    put("下", 1);
    put("上上", -2);
    put("下下", 2);
  }};

  @Override
  protected Entity parseEntity(String text, Matcher m, TreeMap<Integer, Entity> lowLevelEntities,
      DateTime ref, DebugTool debugTool, boolean debugEnabled) {
    // A match sets only the groups of the one alternative that matched, so this chain selects that
    // alternative; null is returned when none is set.
    if (m.group("weekList") != null) {
      // 本个周五 周五
      debugMatchingGroup(debugEnabled, debugTool, "weekList");
      return parseWeekList(text, m, lowLevelEntities, ref);
    } else if (m.group("weekDay2") != null) {
      // 周五 周日
      debugMatchingGroup(debugEnabled, debugTool, "weekDay2");
      return parseWeekDay(text, m, lowLevelEntities, ref, "weekDay2");
    } else if (m.group("weekOffset") != null) {
      // 3周后, 两个礼拜前
      debugMatchingGroup(debugEnabled, debugTool, "weekOffset");
      return parseWeekOffset(text, m, lowLevelEntities, ref);
    } else if (m.group("recentWeeks") != null) {
      // 最近一个星期，最近两个星期
      debugMatchingGroup(debugEnabled, debugTool, "recentWeeks");
      return parseRecentWeeks(text, m, lowLevelEntities, ref);
    } else if (m.group("pastFutureWeeks") != null) {
      // 未来3个礼拜
      // 过去两个周
      // 之前三个星期
      // 之后的几个周
      // 今后两个星期
      debugMatchingGroup(debugEnabled, debugTool, "pastFutureWeeks");
      return parsePastFutureWeeks(text, m, lowLevelEntities, ref);
    } else if (m.group("lastNextWeeks") != null) {
      // 上两周
      // 前两周
      // 下两周
      // 后两周
      debugMatchingGroup(debugEnabled, debugTool, "lastNextWeeks");
      return parseLastNextWeeks(text, m, lowLevelEntities, ref);
    } else if (m.group("weekDuration1") != null) {
      // 两个星期天气
      debugMatchingGroup(debugEnabled, debugTool, "weekDuration1");
      return parseWeekDuration(text, m, lowLevelEntities, ref, "weekDuration1");
    } else if (m.group("weekDuration2") != null) {
      // 两个星期
      debugMatchingGroup(debugEnabled, debugTool, "weekDuration2");
      return parseWeekDuration(text, m, lowLevelEntities, ref, "weekDuration2");
    } else {
      debugMatchingGroup(debugEnabled, debugTool, "None");
      return null;
    }
  }

  @Override
  protected Pattern getPattern() {
    return pattern;
  }

  @Override
  protected EntityType getEntityType() {
    return EntityType.Week;
  }

  @Override
  protected List<EntityType> getLowLevelEntityTypes() {
    return lowLevelEntityTypes;
  }

  @Override
  public String getName() {
    return "WeekParser";
  }

  @Override
  protected DateTime getUnitStart(DateTime ref, int offset) {
    // Day 1 at start of day of the week shifted by offset; day 7 is the one that 周日 maps to below,
    // so the unit spans days 1 to 7.
    return ref.plusWeeks(offset).withDayOfWeek(1).withTimeAtStartOfDay();
  }

  @Override
  protected DateTime getUnitEnd(DateTime ref, int offset) {
    return ref.plusWeeks(offset).withDayOfWeek(7).withTimeAtEndOfDay();
  }

  @Override
  protected DateTime getDurationStart(DateTime ref, int offset, int num) {
    return getOffset(ref, offset).withTimeAtStartOfDay();
  }

  @Override
  protected DateTime getDurationEnd(DateTime ref, int offset, int num) {
    return getOffset(ref, offset).withTimeAtEndOfDay();
  }

  @Override
  protected DateTimeUnitEntity makeEntity(String text, Matcher m, String gName,
      NumberEntity number, DateTime start, DateTime end) {
    int entityBegin = expandStart(m, gName, number);
    int entityEnd = expandEnd(m, gName, number);
    return new WeekEntity(entityBegin, entityEnd, text.substring(entityBegin, entityEnd), start,
        end);
  }

  @Override
  protected DateTimeUnitEntity makeEntity(String text, Matcher m, int entityBegin, DateTime start,
      DateTime end) {
    // Keeps the match's length but starts the span at entityBegin, e.g. a match at 10..13 with
    // entityBegin 8 gives the span 8..11.
    int entityEnd = m.end() + entityBegin - m.start();
    return new WeekEntity(entityBegin, entityEnd, text.substring(entityBegin, entityEnd), start,
        end);
  }

  private DateTime getOffset(DateTime ref, int offset) {
    DateTime offsetRef = ref;
    offsetRef = offsetRef.plusWeeks(offset);
    return offsetRef;
  }

  private Entity parseWeekOffset(String text, Matcher m, TreeMap<Integer, Entity> lowLevelEntities,
      DateTime ref) {
    String matched = m.group();
    // The Number entity is looked up by the group's start offset; Number is the only low-level
    // type this parser requests.
    NumberEntity number = (NumberEntity) lowLevelEntities.get(m.start("weekOffset"));
    int offset = (int) number.getValue();
    // Suffixes ending in 前 (前, 之前, 以前) count backwards, so 3周前 gives -3; the 后 forms stay
    // positive. Start and end are both the shifted ref instant, not a whole week.
    if (matched.endsWith("前")) {
      offset *= -1;
    }
    DateTime start = getOffset(ref, offset);
    DateTimeUnitEntity entity = makeEntity(text, m, "weekOffset", number, start, start);
    entity.setDateType(DateType.DATETIME);
    entity.setGrainType(GrainType.DATETIME);
    entity.setSubType(TimeSubType.OFFSET);
    entity.setRelative(true);
    return entity;
  }

  private Entity parseWeekList(String text, Matcher m, TreeMap<Integer, Entity> lowLevelEntities,
      DateTime ref) {
    String weekList = m.group("weekList");
    String weekDay = m.group("weekDay1");
    // Computed once so the weekday branch and the whole-week branch share the same begin.
    int entityBegin = getStartByLastEntity(m.start(), lowLevelEntities);
    int offset = MapUtils.getOrDefault(weekOffsetMap, weekList, 0);
    if (weekDay != null) {
      return parseWeekDay(text, m, lowLevelEntities, ref, "weekDay1", offset, entityBegin);
    } else {
      // No weekday follows, so the whole week is returned, e.g. 下周 gives offset 1 and spans day 1
      // 00:00 to day 7 end of day of next week.
      DateTimeUnitEntity entity = makeEntity(text, m, entityBegin, getUnitStart(ref, offset),
          getUnitEnd(ref, offset));
      entity.setRelative(true);
      return entity;
    }
  }

  private Entity parseWeekDay(String text, Matcher m, TreeMap<Integer, Entity> lowLevelEntities,
      DateTime ref, String gName) {
    // A begin of -1 tells the full overload to compute the begin itself; offset 0 keeps ref's own
    // week.
    return parseWeekDay(text, m, lowLevelEntities, ref, gName, 0, -1);
  }

  private Entity parseWeekDay(String text, Matcher m, TreeMap<Integer, Entity> lowLevelEntities,
      DateTime ref, String gName, int offset, int entityBegin) {
    String weekDay = m.group(gName);
    int idx = m.start(gName);
    DateTimeUnitEntity entity;
    if (entityBegin == -1) {
      entityBegin = getStartByLastEntity(m.start(), lowLevelEntities);
    }
    // 末 spans days 6 and 7 of the offset week; both bounds keep ref's time of day because no
    // start-of-day or end-of-day call is made here.
    if (weekDay.startsWith("末")) {
      entity = makeEntity(text, m, entityBegin,
          ref.plusWeeks(offset).withDayOfWeek(6),
          ref.plusWeeks(offset).withDayOfWeek(7));
      entity.setGrainType(GrainType.DAY);
    } else if (weekDay.startsWith("日")) {
      DateTime startDay = ref.plusWeeks(offset).withDayOfWeek(7);
      entity = makeEntity(text, m, entityBegin, startDay, startDay);
      entity.setDateType(DateType.DATE);
      entity.setGrainType(GrainType.DATE);
    } else if (weekDay.startsWith("天")) {
      // For weekDay1 followed by 天气, the whole week is returned and the entity end is pulled back
      // 2 characters so 天气 stays out of the entity text.
      if (weekDay.endsWith("气")) {
        entity = new WeekEntity(entityBegin, m.end() + entityBegin - m.start() - 2,
            text.substring(entityBegin, m.end() + entityBegin - m.start() - 2),
            getUnitStart(ref, offset), getUnitEnd(ref, offset));
        entity.setGrainType(GrainType.WEEK);
      } else {
        // 天
        DateTime startDay = ref.plusWeeks(offset).withDayOfWeek(7);
        int end = m.end() + entityBegin - m.start();
        // When the captured text ends with 温, the last two characters are dropped from the entity
        // span.
        if (weekDay.endsWith("温")) {
          end -= 2;
        }
        entity = new WeekEntity(entityBegin, end, text.substring(entityBegin, end), startDay,
            startDay);
        entity.setDateType(DateType.DATE);
        entity.setGrainType(GrainType.DATE);
      }
    } else {
      // The numeric weekday is read from the Number entity at the group start; only integer values
      // 1 to 6 map straight to a weekday.
      NumberEntity number = (NumberEntity) lowLevelEntities.get(idx);
      entityBegin = expandStart(m, gName, number);
      int entityEnd = expandEnd(m, gName, number);
      double numValue = number.getValue();
      int dateDay = (int) numValue;
      if (numValue == dateDay && numValue >= 1 && numValue <= 6) {
        // 周几
        DateTime startDay = ref.plusWeeks(offset).withDayOfWeek(dateDay);
        entity = makeEntity(text,m, gName, number, startDay, startDay);
        entity.setDateType(DateType.DATE);
        entity.setGrainType(GrainType.DATE);
      } else {
        // 时间，一.二.三等数字会被识别为时间，所以这里走时间流程
        int numStart = number.getStart();
        int numEnd = number.getEnd();
        char dayOfWeekChar = text.charAt(number.getStart());

        int dayOfWeek = NumberConverter.normalizeDigit(dayOfWeekChar, true);
        if (dayOfWeek >= 1 && dayOfWeek <= 6) {
          double timeNumValue = (Double) NumberConverter.parseNumSupportZhDigits(
              text.substring(numStart + 1, numEnd)).getKey();
          int hour = (int) timeNumValue;
          int minute;
          // An integer hour needs a following 点 (optionally 半), otherwise null is returned; the
          // hour must lie in 1 to 23, and 半 sets the minute to 30.
          if (timeNumValue == hour) {
            if (text.length() > numEnd && text.charAt(numEnd) == '点') {
              // 一个时间
              entityEnd = numEnd + 1;
              if (text.length() > entityEnd && text.charAt(entityEnd) == '半') {
                entityEnd = entityEnd + 1;
              }
            } else {
              // 一个日期
              return null;
            }
            if (timeNumValue < 1 || timeNumValue > 23) {
              return null;
            }
            if (text.charAt(entityEnd - 1) == '半') {
              minute = 30;
            } else {
              minute = 0;
            }
          } else {
            // The minute is the two decimal places, e.g. 3.15 gives round(315) minus 300, which is
            // 15; note that 3.5 yields 50. Values outside 0 to 23 hours or 0 to 59 minutes give
            // null, and a trailing 分 is included in the entity.
            minute = (int) (Math.round(timeNumValue * 100) - hour * 100);
            if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
              return null;
            } else {
              if (text.length() > numEnd && text.charAt(numEnd) == '分') {
                entityEnd = numEnd + 1;
              }
            }
          }
          // A single instant on the chosen weekday of the offset week, with seconds set to zero.
          DateTime time = ref.plusWeeks(offset).withDayOfWeek(dayOfWeek).withTime(hour, minute, 0);
          entity =  new WeekEntity(entityBegin, entityEnd, text.substring(entityBegin, entityEnd), time, time);
          entity.setDateType(DateType.DATETIME);
          entity.setGrainType(GrainType.DATETIME);
          entity.setSubType(TimeSubType.CONCRETE);
        } else {
          return null;
        }
      }
    }
    // Every entity that reaches this point is marked relative to ref.
    entity.setRelative(true);
    return entity;
  }

  private Entity parseLastNextWeeks(String text, Matcher m,
      TreeMap<Integer, Entity> lowLevelEntities, DateTime ref) {
    return parseLastNext(text, m, lowLevelEntities, ref, "lastNextWeeks", GrainType.WEEK);
  }

  private Entity parseRecentWeeks(String text, Matcher m, TreeMap<Integer, Entity> lowLevelEntities,
      DateTime ref) {
    return parseRecent(text, m, lowLevelEntities, ref, "recentWeeks");
  }

  private Entity parsePastFutureWeeks(String text, Matcher m,
      TreeMap<Integer, Entity> lowLevelEntities, DateTime ref) {
    // Adjusts the inherited past/future range in two steps. If its end lies after ref, the start
    // moves one day later. If the start, already adjusted, still lies before ref, both bounds move
    // back one day.
    DateTimeUnitEntity entity = (DateTimeUnitEntity) parsePastFuture(text, m, lowLevelEntities,
        ref, "pastFutureWeeks", GrainType.WEEK);
    if (entity.getEndDateTime().getMillis() > ref.getMillis()) {
      entity.setStartDateTime(entity.getStartDateTime().plusDays(1));
    }
    if (entity.getStartDateTime().getMillis() < ref.getMillis()) {
      entity.setStartDateTime(entity.getStartDateTime().plusDays(-1));
      entity.setEndDateTime(entity.getEndDateTime().plusDays(-1));
    }
    return entity;
  }

  private Entity parseWeekDuration(String text, Matcher m, TreeMap<Integer, Entity> lowLevelEntities,
      DateTime ref, String gName) {
    // Delegates to the inherited duration handling with week grain, for both weekDuration1 and
    // weekDuration2.
    return parseDuration(text, m, lowLevelEntities, ref, gName, GrainType.WEEK);
  }
}
