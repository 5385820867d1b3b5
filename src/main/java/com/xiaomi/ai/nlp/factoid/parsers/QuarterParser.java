/*
 * Recognises quarter-hour expressions written with 刻 around a Number tag and turns each into a
 * MinuteEntity. The overrides supply the regex, the Minute entity type and Number as the only
 * low-level input. parseEntity finds which alternative matched and hands past/future, offset and
 * duration forms to inherited helpers. The getUnit and getDuration hooks turn a count of quarters
 * into a shift of 15 minutes each. A duration whose number text contains 点 is reread as a clock
 * time.
 */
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

public class QuarterParser extends DateTimeUnitParser {

    /**
     * At each position the alternatives are tried left to right. The offset form with a trailing 前
     * or 后 therefore wins over the bare duration form, which would also match its leading part. 过去
     * is caught by the first alternative before the 过 offset form is tried.
     */
    private static Pattern pattern = Pattern.compile(
            StringUtils.join(
                    Arrays.asList(
                            "(?:过去|未来|之前|之后)(?<pastFutureQuarters><Number>|几)刻钟?",
                            "过(?<quarterOffset1><Number>)刻钟?",
                            "(?<quarterOffset2><Number>)刻钟?(?:前|之前|以前|后|之后|以后|过后)",
                            "(?<quarterDuration><Number>)刻钟?"
                    ),
                    "|"
            )
    );

    /**
     * Only Number results are merged into the text this pattern runs over, which is why every
     * alternative expects a <Number> tag.
     */
    private static List<EntityType> lowLevelEntityTypes = Collections.singletonList(EntityType.Number);

    @Override
    protected DateTimeUnitEntity makeEntity(String query, Matcher matcher, int start, DateTime startTime, DateTime endTime) {
        // The end is the given query start plus the match's length as measured in the pattern.
        int end = matcher.end() - matcher.start() + start;
        return new MinuteEntity(start, end, query.substring(start, end), startTime, endTime);
    }

    @Override
    protected DateTimeUnitEntity makeEntity(String query, Matcher matcher, String groupName, NumberEntity child, DateTime startTime, DateTime endTime) {
        // Both bounds come from the Number entity under the group, widened by the literal text the
        // match adds before and after it.
        int start = expandStart(matcher, groupName, child);
        int end = expandEnd(matcher, groupName, child);
        return new MinuteEntity(start, end, query.substring(start, end), startTime, endTime);
    }

    @Override
    protected DateTime getUnitStart(DateTime startTime, int quarterNumber) {
        // Each quarter is 15 minutes: a count of 2 moves the time 30 minutes forward with the
        // second set to 0, and getUnitEnd gives the same minute at second 59.
        return startTime.plusMinutes(quarterNumber * 15).withSecondOfMinute(0);
    }

    @Override
    protected DateTime getUnitEnd(DateTime startTime, int quarterNumber) {
        return startTime.plusMinutes(quarterNumber * 15).withSecondOfMinute(59);
    }

    @Override
    protected DateTime getDurationStart(DateTime startTime, int quarterNumber, int unused) {
        // The third argument is ignored; only the quarter count shifts the time, by 15 minutes per
        // quarter.
        return startTime.plusMinutes(quarterNumber * 15);
    }

    @Override
    protected DateTime getDurationEnd(DateTime endTime, int quarterNumber, int unused) {
        return endTime.plusMinutes(quarterNumber * 15);
    }

    @Override
    public String getName() {
        return "QuarterParser";
    }

    @Override
    protected Entity parseEntity(String query, Matcher matcher, TreeMap<Integer, Entity> childMap, DateTime referenceTime, DebugTool debugTool, boolean debug) {
        // Each alternative holds exactly one named group, so only the group of the alternative
        // that matched is non-null; the checks run in the pattern's order.
        if (matcher.group("pastFutureQuarters") != null) {
            debugMatchingGroup(debug, debugTool, "pastFutureQuarters");
            return parsePastFutureQuarters(query, matcher, childMap, referenceTime);
        }
        if (matcher.group("quarterOffset1") != null) {
            debugMatchingGroup(debug, debugTool, "quarterOffset1");
            return parseQuarterOffset(query, matcher, childMap, referenceTime, "quarterOffset1");
        }
        if (matcher.group("quarterOffset2") != null) {
            debugMatchingGroup(debug, debugTool, "quarterOffset2");
            return parseQuarterOffset(query, matcher, childMap, referenceTime, "quarterOffset2");
        }
        if (matcher.group("quarterDuration") != null) {
            debugMatchingGroup(debug, debugTool, "quarterDuration");
            return parseQuarterDuration(query, matcher, childMap, referenceTime);
        }

        debugMatchingGroup(debug, debugTool, "None");
        return null;
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.Minute;
    }

    @Override
    protected Pattern getPattern() {
        return pattern;
    }

    @Override
    protected List<EntityType> getLowLevelEntityTypes() {
        return lowLevelEntityTypes;
    }


    private Entity parsePastFutureQuarters(String query, Matcher matcher, TreeMap<Integer, Entity> childMap, DateTime referenceTime) {
        return parsePastFuture(query, matcher, childMap, referenceTime, "pastFutureQuarters", GrainType.MINUTE);
    }

    private Entity parseQuarterOffset(String query, Matcher matcher, TreeMap<Integer, Entity> childMap, DateTime referenceTime, String groupName) {
        return parseOffset(query, matcher, childMap, referenceTime, groupName, GrainType.DATETIME);
    }

    private Entity parseQuarterDuration(String query, Matcher matcher, TreeMap<Integer, Entity> childMap, DateTime referenceTime) {
        // The cast requires the helper's result to be a MinuteEntity; that result is kept unless
        // the 点 branch below replaces it.
        MinuteEntity minuteEntity = (MinuteEntity) parseDuration(query, matcher, childMap, referenceTime, "quarterDuration", GrainType.MINUTE);

        NumberEntity numberEntity = (NumberEntity) getEntityByGroup(matcher, "quarterDuration", childMap);
        double value = numberEntity.getValue();
        String text = numberEntity.getText();
        // A number text containing 点 is split into hour and quarter. For example, 3点2 gives hour 3
        // and quarter 2, which is 03:30 on the reference time's day. A text such as 3点 splits into
        // a single piece and yields null.
        if (text.contains("点")) {
            String[] strs = text.split("点");
            if (strs.length != 2) {
                return null;
            }

            int hour = NumberConverter.parseNumSupportZhDigits(strs[0]).getKey().intValue();
            int quarter = NumberConverter.parseNumSupportZhDigits(strs[1]).getKey().intValue();
            // Out-of-range values keep the plain duration entity
            if (hour >= 0 && hour <= 23 && quarter >= 0 && quarter <= 3) {
                DateTime startDateTime = referenceTime.withHourOfDay(hour).withMinuteOfHour(15 * quarter);
                // A clock time is a single instant, so start and end are the same value.
                DateTime endDateTime = startDateTime;
                minuteEntity = (MinuteEntity) makeEntity(query, matcher, "quarterDuration", numberEntity, startDateTime, endDateTime);
                minuteEntity.setMinuteNumber(15 * quarter);
                minuteEntity.setDateType(DateType.DATETIME);
                minuteEntity.setGrainType(GrainType.DATETIME);
                minuteEntity.setSubType(TimeSubType.CONCRETE);
                minuteEntity.setOverrideHour(true);
            }
        } else {
            // Without 点, the minute number is the number's value truncated to an int, so 1.5
            // becomes 1.
            minuteEntity.setMinuteNumber((int) value);
        }

        // This applies on both branches that return an entity, including an out-of-range 点 text,
        // which keeps the duration entity without setting a minute number.
        minuteEntity.setRelative(false);
        return minuteEntity;
    }

}
