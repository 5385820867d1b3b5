package com.xiaomi.ai.nlp.factoid.parsers;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;
import com.xiaomi.ai.nlp.factoid.entities.DateTimeUnitEntity;
import com.xiaomi.ai.nlp.factoid.entities.Entity;
import com.xiaomi.ai.nlp.factoid.entities.EntityType;
import com.xiaomi.ai.nlp.factoid.entities.MinuteEntity;
import com.xiaomi.ai.nlp.factoid.entities.NumberEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.GrainType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.TimeSubType;
import com.xiaomi.ai.nlp.factoid.utils.NumberConverter;
import com.xiaomi.ai.nlp.factoid.utils.StringUtils;
import com.xiaomi.ai.nlp.factoid.utils.debug.DebugTool;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class MinuteParser extends DateTimeUnitParser {

    /**
     * Alternatives are joined with "|", so at a given position the earliest alternative that
     * matches wins. The offset form with 前/后 therefore takes priority over the plain duration
     * form, and the bare numberMinute2 form only applies when nothing before it matched.
     */
    private static Pattern pattern = Pattern.compile(StringUtils.join(
            Arrays.asList(
                    // 过去5分钟 未来几分钟
                    "(?:过去|未来|之前|之后)(?<pastFutureMinutes><Number>|几)分钟?",
                    // 过5分钟 (前面不是"几点")
                    "(?<!<Number>点)过(?<minuteOffset1><Number>|半)分半?钟?",
                    // 10分钟前 半分钟以后
                    "(?<minuteOffset2><Number>|半)分半?钟?(?:前|之前|以前|后|之后|以后|过后)",
                    // 10分钟之内    10分钟
                    "(?<minuteDuration><Number>|半)分半?钟?(?:之内|内)?",
                    // 3点过12分
                    "(?<=<Number>点)过?(?<numberMinute1><Number>)分?",
                    "(?<numberMinute2><Number>)"), "|"));
    /**
     * Number entities are the only lower-level entities this parser reads from sortedEntities.
     */
    private static List<EntityType> lowLevelEntityTypes = Collections.singletonList(EntityType.Number);

    /**
     * Handles "N分钟" and "N分钟内". A number whose text contains 点 is read as a clock time rather than
     * a length of time.
     */
    private Entity parseMinuteDuration(String input, Matcher matcher, TreeMap<Integer, Entity> sortedEntities,
                                      DateTime now) {
        NumberEntity ne = (NumberEntity) sortedEntities.get(matcher.start("minuteDuration"));
        MinuteEntity result = null;
        double numberVal = 0;
        String numberRaw = null;
        // ne may be absent when the group matched 半, leaving numberVal 0 and numberRaw null, so
        // the clock-time branch is skipped.
        if (ne != null) {
            numberVal = ne.getValue();
            numberRaw = ne.getText();
        }

        // Example: number text "3点15" splits into "3" and "15", giving 03:15:00 on the day of now.
        // The entity is marked as a concrete, absolute datetime that overrides the hour.
        if (numberRaw != null && numberRaw.contains("点")) {
            String[] tokens = numberRaw.split("点");
            // String.split drops trailing empty strings, so text like "3点" yields a single token
            // and is rejected here.
            if (tokens.length != 2) {
                return null;
            }
            int h = ((Double) NumberConverter.parseNumSupportZhDigits(tokens[0]).getKey()).intValue();
            int m = ((Double) NumberConverter.parseNumSupportZhDigits(tokens[1]).getKey()).intValue();
            // Hours must be 0–23 and minutes 0–59, otherwise no entity is produced.
            if (h < 0 || h > 23 || m < 0 || m > 59) {
                return null;
            }
            DateTime result_time = now.withTime(h, m, 0);
            result = (MinuteEntity) makeEntity(input, matcher, "minuteDuration", ne, result_time, result_time);
            result.setMinuteNumber(m);
            result.setDateType(DateType.DATETIME);
            result.setGrainType(GrainType.DATETIME);
            result.setSubType(TimeSubType.CONCRETE);
            result.setOverrideHour(true);
            result.setRelative(false);
            return result;
        }

        // The ordinary duration path; the minute count is the truncated number value, e.g. 10.0
        // becomes 10, and 0 when the group matched 半.
        result = (MinuteEntity) parseDuration(input, matcher, sortedEntities, now, "minuteDuration",
                GrainType.MINUTE);
        result.setMinuteNumber((int) numberVal);
        return result;
    }

    /**
     * For a plain number, only the numberMinute1 form, which must follow "<Number>点", yields an
     * entity set to that minute of the current hour. A plain numberMinute2 number returns null.
     */
    private Entity parseNumberMinute(String input, Matcher matcher, TreeMap<Integer, Entity> sortedEntities,
                                     DateTime now, String groupName) {
        NumberEntity ne = (NumberEntity) sortedEntities.get(matcher.start(groupName));
        double val = ne.getValue();
        String valRaw = ne.getText();
        MinuteEntity result = null;
        if (!valRaw.contains("点")) {
            if (groupName.equals("numberMinute1")) {
                int minute = (int) val;
                result = (MinuteEntity) makeEntity(input, matcher, groupName, ne,
                        now.withMinuteOfHour(minute), now.withMinuteOfHour(minute));
                result.setMinuteNumber(minute);
            }
        } else {
            // The same clock-time split as in parseMinuteDuration, plus one extra digit rule.
            String[] tokens = valRaw.split("点");
            if (tokens.length != 2) {
                return null;
            }
            int h = ((Double) NumberConverter.parseNumSupportZhDigits(tokens[0]).getKey()).intValue();
            int m = ((Double) NumberConverter.parseNumSupportZhDigits(tokens[1]).getKey()).intValue();
            if (h < 0 || h > 23 || m < 0 || m > 59) {
                return null;
            }
            // A minute below 10 must be written with a leading 零 or 0: "3点05" gives 03:05, while
            // "3点5" returns null.
            if (m < 10 && !tokens[1].startsWith("零") && !tokens[1].startsWith("0")) {
                return null;
            }
            DateTime result_time = now.withTime(h, m, 0);
            result = (MinuteEntity) makeEntity(input, matcher, groupName, ne, result_time, result_time);
            result.setMinuteNumber(m);
            result.setDateType(DateType.DATETIME);
            result.setGrainType(GrainType.DATETIME);
            result.setSubType(TimeSubType.CONCRETE);
            result.setOverrideHour(true);
        }
        // Every entity this method returns is absolute, not relative to now.
        if (result != null) {
            result.setRelative(false);
        }
        return result;
    }

    /**
     * The span is widened from the group around its number entity by expandStart/expandEnd, and
     * the text is cut from input over that span.
     */
    @Override
    protected DateTimeUnitEntity makeEntity(String input, Matcher matcher, String groupName, NumberEntity numberEntity,
                                            DateTime t1, DateTime t2) {
        int begin = expandStart(matcher, groupName, numberEntity);
        int end = expandEnd(matcher, groupName, numberEntity);
        return new MinuteEntity(begin, end, input.substring(begin, end), t1, t2);
    }

    /**
     * Branch order matches the pattern's alternative order. Only one group is non-null per match,
     * and a match with none of them returns null.
     */
    @Override
    protected Entity parseEntity(String input,
                                 Matcher matcher,
                                 TreeMap<Integer, Entity> sortedEntities,
                                 DateTime now,
                                 DebugTool debugTool,
                                 boolean debug) {
        if (matcher.group("pastFutureMinutes") != null) {
            debugMatchingGroup(debug, debugTool, "pastFutureMinutes");
            return parsePastFutureMinutes(input, matcher, sortedEntities, now);
        } else if (matcher.group("minuteOffset1") != null) {
            debugMatchingGroup(debug, debugTool, "minuteOffset1");
            return parseMinuteOffset(input, matcher, sortedEntities, now, "minuteOffset1");
        } else if (matcher.group("minuteOffset2") != null) {
            debugMatchingGroup(debug, debugTool, "minuteOffset2");
            return parseMinuteOffset(input, matcher, sortedEntities, now, "minuteOffset2");
        } else if (matcher.group("minuteDuration") != null) {
            debugMatchingGroup(debug, debugTool, "minuteDuration");
            return parseMinuteDuration(input, matcher, sortedEntities, now);
        } else if (matcher.group("numberMinute1") != null) {
            debugMatchingGroup(debug, debugTool, "numberMinute1");
            return parseNumberMinute(input, matcher, sortedEntities, now, "numberMinute1");
        } else if (matcher.group("numberMinute2") != null) {
            debugMatchingGroup(debug, debugTool, "numberMinute2");
            return parseNumberMinute(input, matcher, sortedEntities, now, "numberMinute2");
        } else {
            debugMatchingGroup(debug, debugTool, "None");
        }
        return null;
    }

    /**
     * The end keeps the whole match's length from a caller-chosen begin. Example: match 2..6 with
     * begin 4 gives end 8.
     */
    @Override
    protected DateTimeUnitEntity makeEntity(String input, Matcher matcher, int begin, DateTime t1, DateTime t2) {
        int end = begin + matcher.end() - matcher.start();
        return new MinuteEntity(begin, end, input.substring(begin, end), t1, t2);
    }

    /**
     * Offsets such as "10分钟后" are typed as DATETIME grain rather than MINUTE.
     */
    private Entity parseMinuteOffset(String input,
                                     Matcher matcher,
                                     TreeMap<Integer, Entity> sortedEntities,
                                     DateTime now, String groupName) {
        return parseOffset(input, matcher, sortedEntities, now, groupName, GrainType.DATETIME);
    }

    private Entity parsePastFutureMinutes(String input,
                                          Matcher matcher,
                                          TreeMap<Integer, Entity> sortedEntities,
                                          DateTime now) {
        return parsePastFuture(input, matcher, sortedEntities, now, "pastFutureMinutes", GrainType.MINUTE);
    }

    /**
     * Start and end are the same instant: num minutes plus 30 seconds when halfFlag is 1. Example:
     * num 1, halfFlag 1 gives now + 1:30.
     */
    @Override
    protected DateTime getDurationEnd(DateTime now, int num, int halfFlag) {
        return now.plusMinutes(num).plusSeconds(halfFlag * 30);
    }

    @Override
    protected DateTime getDurationStart(DateTime now, int num, int halfFlag) {
        return now.plusMinutes(num).plusSeconds(halfFlag * 30);
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.Minute;
    }

    @Override
    protected List<EntityType> getLowLevelEntityTypes() {
        return lowLevelEntityTypes;
    }

    @Override
    public String getName() {
        return "MinuteParser";
    }

    @Override
    protected Pattern getPattern() {
        return pattern;
    }

    /**
     * The unit is the whole minute shifted by offset. Example: now 10:20:37 with offset 2 gives
     * 10:22:00 to 10:22:59.
     */
    @Override
    protected DateTime getUnitEnd(DateTime now, int offset) {
        return now.plusMinutes(offset).withSecondOfMinute(59);
    }

    @Override
    protected DateTime getUnitStart(DateTime now, int offset) {
        return now.plusMinutes(offset).withSecondOfMinute(0);
    }
}
