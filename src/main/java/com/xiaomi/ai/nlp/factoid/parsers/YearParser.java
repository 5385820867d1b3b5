/*
 * Finds year expressions in Chinese text and turns each into a YearEntity: a text span plus a
 * start and end DateTime. One alternation pattern, built once at class load, is matched against
 * text whose Number entities are already known. parseEntity checks which named group matched and
 * calls one handler per form. Each handler finds its Number in lowLevelEntityMap by the start
 * offset of its group, and resolves relative forms against the reference DateTime. The overridden
 * getUnit and getDuration hooks give the base class year boundaries for the shared past, future
 * and recent logic.
 */
package com.xiaomi.ai.nlp.factoid.parsers;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;
import com.xiaomi.ai.nlp.factoid.entities.DateTimeUnitEntity;
import com.xiaomi.ai.nlp.factoid.entities.Entity;
import com.xiaomi.ai.nlp.factoid.entities.EntityType;
import com.xiaomi.ai.nlp.factoid.entities.NumberEntity;
import com.xiaomi.ai.nlp.factoid.entities.YearEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.GrainType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.TimeSubType;
import com.xiaomi.ai.nlp.factoid.utils.MapUtils;
import com.xiaomi.ai.nlp.factoid.utils.StringUtils;
import com.xiaomi.ai.nlp.factoid.utils.debug.DebugTool;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps no per-instance state; all instances share the static pattern and tables.
 */
public class YearParser extends DateTimeUnitParser {
    /**
     * At any position, the first alternative that matches wins. So "1998年" is taken by numberYear
     * before the bare pureNumber alternative can claim the number.
     */
    private static Pattern pattern;
    /**
     * Maps each yearList keyword to a year offset from the reference year, used by parseYearList.
     */
    private static Map<String, Integer> yearOffsetMap;
    /**
     * Number is the only lower-level entity type this parser reads.
     */
    private static List<EntityType> lowLevelEntityTypes;

    static {
        // decade 表示一个年代，比如 "80年代"；
        // pureNumber 表示不带"年"字的数字，只接受 1951~2049 之间的值。
        pattern = Pattern.compile(StringUtils.join(Arrays.asList(
                "(?<yearList>今年|去年|明年|前年|后年|大前年|大后年|大大前年|大大后年)",
                "(?<decade><Number>)年代",
                "(?<numberYear><Number>)(?:年|版)(?:前|之前|以前|后|之后|以后|过后)?",
                "最近(?<recentYears><Number>|几|半)年",
                "(?:过去|未来|之前|之后)(?<pastFutureYears><Number>|几|半)年",
                "(?:上|前|下|后)(?<lastNextYears><Number>)年",
                "(?:上|前|下|后)(?<startEndHalfYears>半)年",
                "年(?<partOfYear>初(?!(夏|伏|几|见))|中(?!(国|央|共|秋))|末|尾|底)",
                "(?<pureNumber><Number>)"
        ), "|"));
        yearOffsetMap = new HashMap<>();
        yearOffsetMap.put("今年", 0);
        yearOffsetMap.put("去年", -1);
        yearOffsetMap.put("明年", 1);
        yearOffsetMap.put("前年", -2);
        yearOffsetMap.put("后年", 2);
        yearOffsetMap.put("大前年", -3);
        yearOffsetMap.put("大后年", 3);
        yearOffsetMap.put("大大前年", -4);
        yearOffsetMap.put("大大后年", 4);
        // An immutable one-element list returned as-is by getLowLevelEntityTypes.
        lowLevelEntityTypes = Collections.singletonList(EntityType.Number);
    }

    /**
     * Accepts only two-digit multiples of ten. Values above 20 go to the 1900s, the rest to the
     * 2000s. For example, 80 becomes 1980 with a range of 1980-01-01 to 1989-12-31, and 20 becomes
     * 2020. Any other value, such as 25 or 1980, gives null.
     */
    private Entity parseDecade(String text, Matcher matcher, TreeMap<Integer, Entity> lowLevelEntityMap) {
        // e.g.
        //     80 年代
        //     二〇年代
        NumberEntity decade = (NumberEntity) lowLevelEntityMap.get(matcher.start("decade"));
        // The int cast drops any fractional part of the numeric value.
        int decadeNumber = (int) decade.getValue();
        if (decadeNumber < 100 && decadeNumber % 10 == 0) {
            if (decadeNumber > 20) {
                decadeNumber += 1900;
            } else {
                decadeNumber += 2000;
            }
            DateTime decadeStart = getYearStart(decadeNumber);
            DateTime decadeEnd = getYearEnd(decadeNumber + 9);
            return makeEntity(text, matcher, "decade", decade, decadeStart, decadeEnd);
        } else
            return null;
    }

    /**
     * When DateTime.isConcreteYear accepts the number, the result is a calendar year: a trailing 后
     * leaves the end open and a trailing 前 leaves the start open. Otherwise the number counts
     * years. "3年后" gives the single instant reference+3 years, while "3年" with no suffix gives a
     * duration from reference to reference+3 years.
     */
    private Entity parseNumberYear(String text, Matcher matcher, Map<Integer, Entity> lowLevelEntityMap, DateTime reference) {
        // e.g.
        //     一九九八年（前/后/之前/之后/以前/以后/过后）
        //     二〇一六版
        NumberEntity yearEntity = (NumberEntity) lowLevelEntityMap.get(matcher.start("numberYear"));
        int year = (int) yearEntity.getValue();
        String yearAbs = yearEntity.getText();
        // The whole matched text, including any 前/后 suffix; this local shadows the static pattern
        // field.
        String pattern = matcher.group();
        DateTimeUnitEntity result;
        if (DateTime.isConcreteYear(year, yearAbs)) {
            year = DateTime.normalizeYear(year);
            int startYear = year;
            int endYear = year;
            // 具体年份后接"后"时没有结束年，接"前"时没有起始年
            if (pattern.contains("后")) endYear = Integer.MAX_VALUE;
            else if (pattern.contains("前")) startYear = Integer.MIN_VALUE;
            result = makeEntity(text, matcher, "numberYear", yearEntity, getYearStart(startYear), getYearEnd(endYear));
        } else {
            int offset = 0;
            if (pattern.contains("后")) offset = +year;
            else if (pattern.contains("前")) offset = -year;
            // A zero count with a suffix, such as "0年后", also gives offset 0 and so falls into the
            // duration branch.
            if (offset != 0) {
                DateTime start = reference.plusYears(offset);
                result = makeEntity(text, matcher, "numberYear", yearEntity, start, start);
                result.setDateType(DateType.DATETIME);
                result.setGrainType(GrainType.DATETIME);
                result.setSubType(TimeSubType.OFFSET);
            } else {
                result = makeEntity(text, matcher, "numberYear", yearEntity, reference, reference.plusYears(year));
                result.setDateType(DateType.DURATION);
                result.setGrainType(GrainType.YEAR);
            }
        }
        return result;
    }

    // 年初、年中、年末/年尾/年底
    private Entity parsePartOfYears(String text, Matcher matcher, TreeMap<Integer, Entity> lowLevelEntityMap, DateTime reference) {
        // Both the start offset and the end computed in the second makeEntity keep the span the
        // same length as the match.
        int start = getStartByLastEntity(matcher.start(), lowLevelEntityMap);
        String part = matcher.group();
        int year = reference.getYear();
        DateTime start_dt;
        DateTime end_dt;
        // Each part spans whole months of the reference year: 初 is Jan–Mar, 中 is May–Jul, and 末, 尾
        // and 底 fall through to Nov–Dec. The pattern's lookaheads keep words such as 年中国 and 年初夏
        // from matching.
        if (part.endsWith("初")) {
            start_dt = new DateTime(year, 1, 1, 0, 0, 0);
            end_dt = new DateTime(year, 3, 31, 23, 59, 59);
        } else if (part.endsWith("中")) {
            start_dt = new DateTime(year, 5, 1, 0, 0, 0);
            end_dt = new DateTime(year, 7, 31, 23, 59, 59);
        } else {
            start_dt = new DateTime(year, 11, 1, 0, 0, 0);
            end_dt = new DateTime(year, 12, 31, 23, 59, 59);
        }
        return makeEntity(text, matcher, start, start_dt, end_dt);
    }

    private Entity parsePastFutureYears(String text, Matcher matcher, TreeMap<Integer, Entity> lowLevelEntityMap, DateTime reference) {
        DateTimeUnitEntity result = parsePastFuture(text, matcher, lowLevelEntityMap, reference, "pastFutureYears", GrainType.YEAR);
        // A start in an earlier year than the reference counts as past, and the range is cut off
        // at the end of the reference day. Any other result counts as future and starts at the
        // beginning of the reference day.
        if (result.getStartDateTime().getYear() < reference.getYear()) {
            // 过去：结束时间改为当天结束
            result.setEndDateTime(reference.withTimeAtEndOfDay());
        } else {
            // 未来：开始时间改为当天开始
            result.setStartDateTime(reference.withTimeAtStartOfDay());
        }
        return result;
    }

    private Entity parsePureNumber(String text, Matcher matcher, TreeMap<Integer, Entity> lowLevelEntityMap, DateTime reference) {
        // 末尾的"五一"、"六一"、"八一"、"十一"不算入年份
        NumberEntity yearEntity = (NumberEntity) lowLevelEntityMap.get(matcher.start("pureNumber"));
        int year = (int) yearEntity.getValue();
        String yearAbs = yearEntity.getText();
        int start = expandStart(matcher, "pureNumber", yearEntity);
        int end = expandEnd(matcher, "pureNumber", yearEntity);
        // The trailing holiday digits are stripped from both the value and the span. For example,
        // if text ending in 五一 has the value 201651, it becomes 2016 and the span loses two
        // characters; 十一 removes one digit and one character.
        if (yearAbs.endsWith("五一") || yearAbs.endsWith("六一") || yearAbs.endsWith("八一")) {
            year /= 100;
            end -= 2;
        } else if (yearAbs.endsWith("十一")) {
            year /= 10;
            end -= 1;
        }
        // Bare numbers count as years only when strictly between 1950 and 2050; anything else
        // gives null.
        if (year > 1950 && year < 2050) {
            DateTime start_dt = getYearStart(year);
            DateTime end_dt = getYearEnd(year);
            return new YearEntity(start, end, text.substring(start, end), start_dt, end_dt);
        }
        return null;
    }

    private Entity parseStartEndHalfYears(String text, Matcher matcher, TreeMap<Integer, Entity> lowLevelEntityMap, DateTime reference) {
        int start = getStartByLastEntity(matcher.start(), lowLevelEntityMap);
        String half = matcher.group();
        int year = reference.getYear();
        DateTime start_dt;
        DateTime end_dt;
        // 上/前 means January to June of the reference year, and 下/后 means July to December.
        if (half.startsWith("上") || half.startsWith("前")) {
            start_dt = new DateTime(year, 1, 1, 0, 0, 0);
            end_dt = new DateTime(year, 6, 30, 23, 59, 59);
        } else {
            start_dt = new DateTime(year, 7, 1, 0, 0, 0);
            end_dt = new DateTime(year, 12, 31, 23, 59, 59);
        }
        return makeEntity(text, matcher, start, start_dt, end_dt);
    }

    private Entity parseYearList(String text, Matcher matcher, TreeMap<Integer, Entity> lowLevelEntityMap, DateTime reference) {
        String yearKeyword = matcher.group("yearList");
        // Every keyword the yearList alternative can match is a key in yearOffsetMap, so the
        // default of 0 is a fallback only.
        int offset = MapUtils.getOrDefault(yearOffsetMap, yearKeyword, 0).intValue();
        int year = reference.getYear() + offset;
        DateTime start_dt = getYearStart(year);
        DateTime end_dt = getYearEnd(year);
        int start = getStartByLastEntity(matcher.start(), lowLevelEntityMap);
        DateTimeUnitEntity dateTimeEntity = makeEntity(text, matcher, start, start_dt, end_dt);
        // Marked relative because the year depends on the reference date, not on the text alone.
        dateTimeEntity.setRelative(true);
        return dateTimeEntity;
    }

    @Override
    protected DateTimeUnitEntity makeEntity(String text, Matcher matcher, String groupName, NumberEntity numberEntity, DateTime startDateTime, DateTime endDateTime) {
        int start_index = expandStart(matcher, groupName, numberEntity);
        int end_index = expandEnd(matcher, groupName, numberEntity);
        return new YearEntity(start_index, end_index, text.substring(start_index, end_index), startDateTime, endDateTime);
    }

    @Override
    protected Entity parseEntity(String text, Matcher matcher, TreeMap<Integer, Entity> lowLevelEntityMap, DateTime reference, DebugTool dbgt, boolean dbg) {
        // Each alternative of the pattern contains exactly one named group, so any match takes
        // exactly one branch. Every branch logs the chosen group through debugMatchingGroup when
        // dbg is set.
        if (matcher.group("decade") != null) {
            debugMatchingGroup(dbg, dbgt, "decade");
            return parseDecade(text, matcher, lowLevelEntityMap);
        } else if (matcher.group("yearList") != null) {
            debugMatchingGroup(dbg, dbgt, "yearList");
            return parseYearList(text, matcher, lowLevelEntityMap, reference);
        } else if (matcher.group("numberYear") != null) {
            debugMatchingGroup(dbg, dbgt, "numberYear");
            return parseNumberYear(text, matcher, lowLevelEntityMap, reference);
        } else if (matcher.group("recentYears") != null) {
            debugMatchingGroup(dbg, dbgt, "recentYears");
            return parseRecentYears(text, matcher, lowLevelEntityMap, reference);
        } else if (matcher.group("pastFutureYears") != null) {
            debugMatchingGroup(dbg, dbgt, "pastFutureYears");
            return parsePastFutureYears(text, matcher, lowLevelEntityMap, reference);
        } else if (matcher.group("lastNextYears") != null) {
            debugMatchingGroup(dbg, dbgt, "lastNextYears");
            return parseLastNextYears(text, matcher, lowLevelEntityMap, reference);
        } else if (matcher.group("pureNumber") != null) {
            debugMatchingGroup(dbg, dbgt, "pureNumber");
            return parsePureNumber(text, matcher, lowLevelEntityMap, reference);
        } else if (matcher.group("startEndHalfYears") != null) {
            debugMatchingGroup(dbg, dbgt, "startEndHalfYears");
            return parseStartEndHalfYears(text, matcher, lowLevelEntityMap, reference);
        } else if (matcher.group("partOfYear") != null) {
            debugMatchingGroup(dbg, dbgt, "partOfYear");
            return parsePartOfYears(text, matcher, lowLevelEntityMap, reference);
        }
        debugMatchingGroup(dbg, dbgt, "None");
        return null;
    }

    @Override
    protected DateTimeUnitEntity makeEntity(String text, Matcher matcher, int start, DateTime startDateTime, DateTime endDateTime) {
        // The end shifts by the same amount as the start, so the span keeps the match's length.
        // For example, a match at 4..6 with start 4 ends at 6.
        int endIndex = matcher.end() + start - matcher.start();
        return new YearEntity(start, endIndex, text.substring(start, endIndex), startDateTime, endDateTime);
    }

    private DateTime getYearEnd(int year) {
        // The last second of the year, so a year range runs from Jan 1 00:00:00 to Dec 31
        // 23:59:59.
        return new DateTime(year, 12, 31, 23, 59, 59);
    }

    private DateTime getYearStart(int year) {
        return new DateTime(year, 1, 1, 0, 0, 0);
    }

    private Entity parseLastNextYears(String text, Matcher matcher, TreeMap<Integer, Entity> lowLevelEntityMap, DateTime reference) {
        return parseLastNext(text, matcher, lowLevelEntityMap, reference, "lastNextYears", GrainType.YEAR);
    }

    private Entity parseRecentYears(String text, Matcher matcher, TreeMap<Integer, Entity> lowLevelEntityMap, DateTime reference) {
        return parseRecent(text, matcher, lowLevelEntityMap, reference, "recentYears");
    }

    @Override
    protected DateTime getDurationEnd(DateTime reference, int offset, int unitValue) {
        return getYearEnd(reference.getYear() + offset);
    }

    @Override
    protected DateTime getDurationStart(DateTime reference, int offset, int unitValue) {
        return getYearStart(reference.getYear() + offset);
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.Year;
    }

    @Override
    protected List<EntityType> getLowLevelEntityTypes() {
        return lowLevelEntityTypes;
    }

    @Override
    public String getName() {
        return "YearParser";
    }

    @Override
    protected Pattern getPattern() {
        return pattern;
    }

    @Override
    protected DateTime getUnitEnd(DateTime reference, int offset) {
        return getYearEnd(reference.getYear() + offset);
    }

    @Override
    protected DateTime getUnitStart(DateTime reference, int offset) {
        return getYearStart(reference.getYear() + offset);
    }
}
