package com.xiaomi.ai.nlp.factoid.parsers;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;
import com.xiaomi.ai.nlp.factoid.entities.DateTimeUnitEntity;
import com.xiaomi.ai.nlp.factoid.entities.Entity;
import com.xiaomi.ai.nlp.factoid.entities.EntityType;
import com.xiaomi.ai.nlp.factoid.entities.MonthEntity;
import com.xiaomi.ai.nlp.factoid.entities.NumberEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.GrainType;
import com.xiaomi.ai.nlp.factoid.utils.MapUtils;
import com.xiaomi.ai.nlp.factoid.utils.StringUtils;
import com.xiaomi.ai.nlp.factoid.utils.debug.DebugTool;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MonthParser extends DateTimeUnitParser {

    /**
     * Alternatives are tried left to right at each position. The fixed words in monthList are
     * therefore matched before any number-driven form.
     */
    private static Pattern pattern = Pattern.compile(StringUtils.join(Arrays.asList(
            // 本月 上个月 下个月
            "(?<monthList>本月|这个月|上月|上个月|下月|下个月)",
            // 9月 二月 元月
            "(?<numberMonth><Number>|元)月份?",
            //第3季度
            "第?(?<timeSeason><Number>)季度",
            // 最近半个月  最近5个月 最近几个月
            "最近(?<recentMonths><Number>|几|半)个?月",
            // 过去两个月
            "(?:过去|未来|之前|之后|今后)的?(?<pastFutureMonths><Number>|几|半)个月",
            // 上两个月 前三个月
            "(?:上|前|下|后)(?<lastNextMonths><Number>)个月",
            // 一个半月前
            "(?<monthOffset><Number>|半)个半?月(前|之前|以前|后|之后|以后|过后)"), "|"));

    /**
     * Maps each monthList word to a month offset from now: 0 for this month, -1 for last, 1 for
     * next. It is filled once in the static block and only read afterwards.
     */
    private static Map<String, Integer> monthOffsetMap = new HashMap<>();

    static {
        monthOffsetMap.put("本月", 0);
        monthOffsetMap.put("这个月", 0);
        monthOffsetMap.put("上月", -1);
        monthOffsetMap.put("上个月", -1);
        monthOffsetMap.put("下月", 1);
        monthOffsetMap.put("下个月", 1);
    }

    private static List<EntityType> lowLevelEntityTypes = Collections.singletonList(EntityType.Number);

    private Entity parseMonthList(String input, Matcher matcher, TreeMap<Integer, Entity> sortedEntities, DateTime now) {
        String monthListStr = matcher.group("monthList");
        // A word missing from the map falls back to offset 0, the current month.
        int offset = MapUtils.getOrDefault(monthOffsetMap, monthListStr, 0);
        // The span begins at the position returned by getStartByLastEntity for the match start.
        // The result is the whole month at that offset.
        DateTimeUnitEntity result =
                makeEntity(input, matcher, getStartByLastEntity(matcher.start(), sortedEntities),
                        getUnitStart(now, offset), getUnitEnd(now, offset));
        result.setRelative(true);
        return result;
    }

    private Entity parseNumberMonth(String input, Matcher matcher, TreeMap<Integer, Entity> sortedEntities, DateTime now) {
        int start = matcher.start("numberMonth");
        NumberEntity ne = (NumberEntity) sortedEntities.get(start);
        // With a number, only values 1–12 are accepted. Example: 9 gives 1 September to 30
        // September of the year of now.
        if (ne != null) {
            int monthNum = (int) ne.getValue();
            // HEUR: 暂时规定只解析1-12月之间的数字
            if(monthNum<1 || monthNum >12){
                return null;
            }
            return makeEntity(input, matcher, "numberMonth", ne, getMonthStart(now, monthNum), getMonthEnd(now, monthNum));
        } else {
            // Without a number entity the group matched 元. That character is located via
            // getStartByLastEntity and taken as January.
            int lastNumberStart = getStartByLastEntity(start, sortedEntities);
            if (input.charAt(lastNumberStart) == '元') {
                return makeEntity(input, matcher, lastNumberStart, getMonthStart(now, 1), getMonthEnd(now, 1));
            }
        }
        return null;
    }

    private Entity parsePastFutureMonths(String input, Matcher matcher, TreeMap<Integer, Entity> sortedEntities, DateTime now) {
        DateTimeUnitEntity result = parsePastFuture(input, matcher, sortedEntities, now, "pastFutureMonths", GrainType.MONTH);
        // Today is cut out of the window. A window starting before today ends at the end of
        // yesterday, otherwise it starts at the start of tomorrow. Example: a future window
        // starting today moves to start tomorrow.
        if (result.getStartDateTime().getMillis() < now.withTimeAtStartOfDay().getMillis()) {
            result.setEndDateTime(result.getEndDateTime().plusDays(-1).withTimeAtEndOfDay());
        } else {
            result.setStartDateTime(result.getStartDateTime().plusDays(1).withTimeAtStartOfDay());
        }
        return result;
    }

    private Entity parseTimeSeason(String input, Matcher matcher, Map<Integer, Entity> sortedEntities, DateTime now) {
        NumberEntity ne = (NumberEntity) sortedEntities.get(matcher.start("timeSeason"));
        // Only quarters 1–4 are accepted. Example: quarter 3 covers month 7 start through month 9
        // end.
        int season = (int) ne.getValue();
        if (season < 1 || season > 4) {
            return null;
        }
        // 季度的首月为 (season - 1) * 3 + 1, 末月为 season * 3
        return makeEntity(input, matcher, "timeSeason", ne,
                getMonthStart(now, (season - 1) * 3 + 1), getMonthEnd(now, season * 3));
    }

    /**
     * The span is widened from the group and its number entity via expandStart/expandEnd, and the
     * text is cut from input over that span.
     */
    @Override
    protected DateTimeUnitEntity makeEntity(String input, Matcher matcher, String groupName,
                                            NumberEntity numberEntity, DateTime t1, DateTime t2) {
        int begin = expandStart(matcher, groupName, numberEntity);
        int end = expandEnd(matcher, groupName, numberEntity);
        return new MonthEntity(begin, end, input.substring(begin, end), t1, t2);
    }

    /**
     * Only one group is non-null per match; a match with none returns null after logging "None".
     */
    @Override
    protected Entity parseEntity(String input,
                                 Matcher matcher,
                                 TreeMap<Integer, Entity> sortedEntities,
                                 DateTime now,
                                 DebugTool debugTool,
                                 boolean debug) {
        if (matcher.group("monthList") != null) {
            debugMatchingGroup(debug, debugTool, "monthList");
            return parseMonthList(input, matcher, sortedEntities, now);
        } else if (matcher.group("numberMonth") != null) {
            debugMatchingGroup(debug, debugTool, "numberMonth");
            return parseNumberMonth(input, matcher, sortedEntities, now);
        } else if (matcher.group("timeSeason") != null) {
            debugMatchingGroup(debug, debugTool, "timeSeason");
            return parseTimeSeason(input, matcher, sortedEntities, now);
        } else if (matcher.group("recentMonths") != null) {
            debugMatchingGroup(debug, debugTool, "recentMonths");
            return parseRecentMonths(input, matcher, sortedEntities, now);
        } else if (matcher.group("pastFutureMonths") != null) {
            debugMatchingGroup(debug, debugTool, "pastFutureMonths");
            return parsePastFutureMonths(input, matcher, sortedEntities, now);
        } else if (matcher.group("lastNextMonths") != null) {
            debugMatchingGroup(debug, debugTool, "lastNextMonths");
            return parseLastNextMonths(input, matcher, sortedEntities, now);
        } else if (matcher.group("monthOffset") != null) {
            debugMatchingGroup(debug, debugTool, "monthOffset");
            return parseMonthOffset(input, matcher, sortedEntities, now);
        } else {
            debugMatchingGroup(debug, debugTool, "None");
        }
        return null;
    }

    /**
     * The end is begin plus the full match length, so the text keeps the match's size from a
     * shifted begin.
     */
    @Override
    protected DateTimeUnitEntity makeEntity(String input, Matcher matcher, int begin, DateTime t1, DateTime t2) {
        int end = begin + matcher.end() - matcher.start();
        return new MonthEntity(begin, end, input.substring(begin, end), t1, t2);
    }

    /**
     * Stays in the year of now. Example: month 2 gives the last day of February at end of day, so
     * leap years follow the calendar of now.
     */
    private DateTime getMonthEnd(DateTime now, int month) {
        return now.withMonthOfYear(month).withMaxDayOfMonth().withTimeAtEndOfDay();
    }

    private DateTime getMonthStart(DateTime now, int month) {
        return now.withMonthOfYear(month).withMinDayOfMonth().withTimeAtStartOfDay();
    }

    private Entity parseLastNextMonths(String input, Matcher matcher,
                                       TreeMap<Integer, Entity> sortedEntities, DateTime now) {
        return parseLastNext(input, matcher, sortedEntities, now, "lastNextMonths", GrainType.MONTH);
    }

    private Entity parseMonthOffset(String input, Matcher matcher,
                                    TreeMap<Integer, Entity> sortedEntities, DateTime now) {
        // Month offsets are typed with DATE grain, not MONTH.
        return parseOffset(input, matcher, sortedEntities, now, "monthOffset", GrainType.DATE);
    }

    private Entity parseRecentMonths(String input, Matcher matcher,
                                     TreeMap<Integer, Entity> sortedEntities, DateTime now) {
        return parseRecent(input, matcher, sortedEntities, now, "recentMonths");
    }

    /**
     * A month counts as 30 days and a half as 15. Example: num 2 with halfFlag 1 lands 75 days
     * after now; start takes start of day and end takes end of day.
     */
    @Override
    protected DateTime getDurationEnd(DateTime now, int num, int halfFlag) {
        return now.plusDays(num * 30).plusDays(halfFlag * 15).withTimeAtEndOfDay();
    }

    @Override
    protected DateTime getDurationStart(DateTime now, int num, int halfFlag) {
        return now.plusDays(num * 30).plusDays(halfFlag * 15).withTimeAtStartOfDay();
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.Month;
    }

    @Override
    protected List<EntityType> getLowLevelEntityTypes() {
        return lowLevelEntityTypes;
    }

    @Override
    public String getName() {
        return "MonthParser";
    }

    @Override
    protected Pattern getPattern() {
        return pattern;
    }

    /**
     * Shifts whole calendar months. Example: offset -1 in March gives 1 February 00:00 to the last
     * February day at end of day.
     */
    @Override
    protected DateTime getUnitEnd(DateTime now, int offset) {
        return now.plusMonths(offset).withMaxDayOfMonth().withTimeAtEndOfDay();
    }

    @Override
    protected DateTime getUnitStart(DateTime now, int offset) {
        return now.plusMonths(offset).withMinDayOfMonth().withTimeAtStartOfDay();
    }
}
