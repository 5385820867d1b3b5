/*
 * Finds clock times and hour-based spans relative to a reference time and returns HourEntity
 * results. Seven alternatives are joined into one pattern. parseEntity checks their groups in
 * order and sends clock times to parseNumberHour. Past/future, offset and duration phrases go to
 * the inherited parsePastFuture, parseOffset and parseDuration. The class overrides makeEntity and
 * the getDuration and getUnit hooks of DateTimeUnitParser with hour-level spans and arithmetic. A
 * clock time keeps the reference date, takes the parsed hour, minute and second, and starts and
 * ends at the same instant.
 */
package com.xiaomi.ai.nlp.factoid.parsers;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;
import com.xiaomi.ai.nlp.factoid.entities.DateTimeUnitEntity;
import com.xiaomi.ai.nlp.factoid.entities.Entity;
import com.xiaomi.ai.nlp.factoid.entities.EntityType;
import com.xiaomi.ai.nlp.factoid.entities.HourEntity;
import com.xiaomi.ai.nlp.factoid.entities.NumberEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.GrainType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.TimeSubType;
import com.xiaomi.ai.nlp.factoid.utils.StringUtils;
import com.xiaomi.ai.nlp.factoid.utils.debug.DebugTool;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class HourParser extends DateTimeUnitParser {

    private static Pattern pattern;
    static {
        StringBuilder pattern1 = new StringBuilder();
        // A trailing 半 sets the minute to 30 in parseNumberHour, so 三点半 gives 3:30.
        pattern1.append("(?<numberHour1><Number>)(?:点|时)(?:钟|整)?半?");
        StringBuilder pattern2 = new StringBuilder();
        // The am/pm suffix is matched in either case and adjusts the hour after the minute and
        // second are read.
        pattern2.append("(?<numberHour2><Number>)\\:(?<numberMinute><Number>)(?<numberSecond>\\:<Number>)?")
                .append("(?<partOfDay>[aApP][mM])?");
        StringBuilder pattern3 = new StringBuilder();
        pattern3.append("(?:过去|未来|之前|之后)(?<pastFutureHours><Number>|几)个?(?:小时|钟头)");
        StringBuilder pattern4 = new StringBuilder();
        // 过 followed by a count, or by 半 for half an hour, is treated as an offset, the same as
        // pattern5 with a trailing 前 or 后.
        pattern4.append("过(?<hourOffset1><Number>|半)个?半?(?:小时|钟头)");
        StringBuilder pattern5 = new StringBuilder();
        pattern5.append("(?<hourOffset2><Number>|半)个?半?(?:小时|钟头)(?:前|之前|以前|后|之后|以后|过后)");
        StringBuilder pattern6 = new StringBuilder();
        // This comes after pattern5 in the alternation. A count followed by 前 or 后 is taken as an
        // offset, and only a bare count or one followed by 内 reaches the duration form.
        pattern6.append("(?<hourDuration><Number>|半)个?半?(?:小时|钟头)(?:之内|内)?");
        StringBuilder pattern7 = new StringBuilder();
        // A bare number is the last alternative, so it is used only where no form above matches at
        // that position. parseNumberHour then rejects it unless its text contains 点.
        pattern7.append("(?<numberHour3><Number>)");

        List<String> allPatterns = Arrays.asList(
                pattern1.toString(),
                pattern2.toString(),
                pattern3.toString(),
                pattern4.toString(),
                pattern5.toString(),
                pattern6.toString(),
                pattern7.toString()
        );

        pattern = Pattern.compile(StringUtils.join(allPatterns, "|"));
    }

    private static List<EntityType> lowLevelEntityTypes = Collections.singletonList(EntityType.Number);

    /**
     * hGroup names which of the three clock-time groups matched. The span starts at the hour
     * entity, and fullEndIndex adds the literal text after the hour group, such as 点钟 or 点半; the
     * minute and second groups push it further.
     */
    private Entity parseNumberHour(String text, Matcher matcher, TreeMap<Integer, Entity> lowLevelEntities,
                                   DateTime referenceDatetime, String hGroup) {
        int hour = 0;
        int minute = 0;
        int second = 0;

        NumberEntity hourEntity = (NumberEntity)getEntityByGroup(matcher, hGroup, lowLevelEntities);
        int startIndex = hourEntity.getStart();
        int endIndex = hourEntity.getEnd();
        int fullEndIndex = endIndex + (matcher.end() - matcher.end(hGroup));
        String hourText = hourEntity.getText();
        // a bare number only counts as an hour if its text contains 点; the entity ends right after it
        if (hGroup.equals("numberHour3")) {
            int index = hourText.indexOf("点");
            // Text without 点, or starting with it, is not taken as an hour.
            if (index <= 0)
                return null;
            // Cuts the span right after 点. For example, hourText "3点15" has length 4 and index 1, so
            // 2 characters are dropped. Minutes stay 0.
            fullEndIndex -= hourText.length()-index-1;
            hour = (int) hourEntity.getValue();
            DateTime startDateTime = referenceDatetime.withTime(hour, minute, second);
            DateTimeUnitEntity entity = new HourEntity(startIndex, fullEndIndex,
                    text.substring(startIndex, fullEndIndex), startDateTime, startDateTime);
            entity.setDateType(DateType.DATETIME);
            entity.setGrainType(GrainType.DATETIME);
            entity.setSubType(TimeSubType.CONCRETE);
            return entity;
        }
        else {
            hour = (int) hourEntity.getValue();
        }
        // Hours outside 0 to 24 reject the match; 24 itself passes this check.
        if (hour < 0 || hour > 24)
            return null;
        // Any whole match ending in 半 means half past.
        if (matcher.group().endsWith("半"))
            minute = 30;
        if (matcher.group("numberMinute") != null) {
            NumberEntity minuteEntity = (NumberEntity)getEntityByGroup(matcher, "numberMinute", lowLevelEntities);
            minute = (int) minuteEntity.getValue();
            // Minutes must be 0 to 59.
            if (minute < 0 || minute > 59)
                return null;
            // The span now runs to the end of the minute entity plus whatever text follows the
            // minute group in the match, which covers a trailing am/pm.
            fullEndIndex = minuteEntity.getEnd() + (matcher.end() - matcher.end("numberMinute"));
        }

        if (matcher.group("numberSecond") != null) {
            // The group text starts with the colon, so the seconds entity is looked up one
            // position past the group start.
            NumberEntity secondEntity = (NumberEntity) lowLevelEntities.get(matcher.start("numberSecond") + 1);
            second = (int) secondEntity.getValue();
            // Seconds must be 0 to 59.
            if (second < 0 || second > 59) {
                return null;
            }
            endIndex = secondEntity.getEnd();
            fullEndIndex = endIndex + (matcher.end() - matcher.end("numberSecond"));
        }

        if (matcher.group("partOfDay") != null) {
            String period = matcher.group("partOfDay").toLowerCase();
            // pm adds 12 below 12: 3pm becomes 15 and 12pm stays 12. 12am becomes 0.
            if (period.equals("pm") && hour < 12) {
                hour += 12;
            } else if (period.equals("am") && hour == 12) {
                hour = 0;
            }
        }
        // Only the time of day is replaced, so the result keeps the reference date even when that
        // time has already passed.
        DateTime startDateTime = referenceDatetime.withTime(hour, minute, second);
        DateTimeUnitEntity entity = new HourEntity(startIndex, fullEndIndex,
                text.substring(startIndex, fullEndIndex), startDateTime, startDateTime);
        entity.setDateType(DateType.DATETIME);
        entity.setGrainType(GrainType.DATETIME);
        entity.setSubType(TimeSubType.CONCRETE);
        return entity;
    }

    @Override
    protected Entity parseEntity(String text, Matcher matcher, TreeMap<Integer, Entity> lowLevelEntities,
                                 DateTime referenceDatetime, DebugTool debugTool, boolean isDebug) {

        if (matcher.group("numberHour1") != null) {
            debugMatchingGroup(isDebug, debugTool, "numberHour1");
            return parseNumberHour(text, matcher, lowLevelEntities, referenceDatetime, "numberHour1");
        }
        else if (matcher.group("numberHour2") != null) {
            debugMatchingGroup(isDebug, debugTool, "numberHour2");
            return parseNumberHour(text, matcher, lowLevelEntities, referenceDatetime, "numberHour2");
        }
        else if (matcher.group("numberHour3") != null) {
            debugMatchingGroup(isDebug, debugTool, "numberHour3");
            return parseNumberHour(text, matcher, lowLevelEntities, referenceDatetime, "numberHour3");
        }
        else if (matcher.group("pastFutureHours") != null) {
            debugMatchingGroup(isDebug, debugTool, "pastFutureHours");
            return parsePastFutureHour(text, matcher, lowLevelEntities, referenceDatetime);
        }
        else if (matcher.group("hourOffset1") != null) {
            debugMatchingGroup(isDebug, debugTool, "hourOffset1");
            return parseHourOffset(text, matcher, lowLevelEntities, referenceDatetime, "hourOffset1");
        }
        else if (matcher.group("hourOffset2") != null) {
            debugMatchingGroup(isDebug, debugTool, "hourOffset2");
            return parseHourOffset(text, matcher, lowLevelEntities, referenceDatetime, "hourOffset2");
        }
        else if (matcher.group("hourDuration") != null) {
            debugMatchingGroup(isDebug, debugTool, "hourDuration");
            return pastHourDuration(text, matcher, lowLevelEntities, referenceDatetime);
        }
        else
            debugMatchingGroup(isDebug, debugTool, "None");

        return null;
    }

    private Entity parseHourOffset(String text, Matcher matcher, TreeMap<Integer, Entity> lowLevelEntities,
                                   DateTime referenceDatetime, String hourOffsetGroupName) {
        // Offsets use GrainType.DATETIME, while the past/future and duration forms use
        // GrainType.HOUR.
        return parseOffset(text, matcher, lowLevelEntities, referenceDatetime, hourOffsetGroupName, GrainType.DATETIME);
    }

    /**
     * Covers the whole match from beginIndex; for example, a 5-character match starting at 10
     * covers 10 to 15.
     */
    @Override
    protected DateTimeUnitEntity makeEntity(String text, Matcher matcher, int beginIndex, DateTime startDateTime,
                                            DateTime endDateTime) {
        int endIndex = beginIndex + (matcher.end() - matcher.start());
        return new HourEntity(beginIndex, endIndex, text.substring(beginIndex, endIndex), startDateTime, endDateTime);
    }

    /**
     * Covers the number entity, widened over the rest of its group's match with expandStart and
     * expandEnd.
     */
    @Override
    protected DateTimeUnitEntity makeEntity(String text, Matcher matcher, String groupName,
                                            NumberEntity numberEntity, DateTime startDateTime, DateTime endDateTime) {
        final int start = expandStart(matcher, groupName, numberEntity);
        final int end = expandEnd(matcher, groupName, numberEntity);
        return new HourEntity(start, end, text.substring(start, end), startDateTime, endDateTime);
    }

    // parse "过去三个小时", "未来几个钟头" etc
    private Entity parsePastFutureHour(String text, Matcher matcher, TreeMap<Integer, Entity> lowLevelEntities,
                                       DateTime referenceDatetime) {
        return parsePastFuture(text, matcher, lowLevelEntities, referenceDatetime, "pastFutureHours", GrainType.HOUR);
    }

    private Entity pastHourDuration(String text, Matcher matcher, TreeMap<Integer, Entity> lowLevelEntities,
                                    DateTime referenceDatetime) {
        return parseDuration(text, matcher, lowLevelEntities, referenceDatetime, "hourDuration", GrainType.HOUR);
    }

    /**
     * Adds size whole hours plus rest half hours: size 2 and rest 1 move the reference 2 hours 30
     * minutes forward. getDurationEnd uses the same formula, so both ends come out equal.
     */
    @Override
    protected DateTime getDurationStart(DateTime referenceDatetime, int size, int rest) {
        return referenceDatetime.plusHours(size).plusMinutes(30*rest);
    }

    @Override
    protected DateTime getDurationEnd(DateTime referenceDatetime, int size, int rest) {
        return referenceDatetime.plusHours(size).plusMinutes(30*rest);
    }

    /**
     * Moves size hours and clears the minute and second. From 10:20:05 with size 1 this gives
     * 11:00:00, and getUnitEnd gives 11:59:59 of the same hour.
     */
    @Override
    protected DateTime getUnitStart(DateTime dateTime, int size) {
        return dateTime.plusHours(size).withMinuteOfHour(0).withSecondOfMinute(0);
    }

    @Override
    protected DateTime getUnitEnd(DateTime dateTime, int size) {
        return dateTime.plusHours(size).withMinuteOfHour(59).withSecondOfMinute(59);
    }

    @Override
    protected List<EntityType> getLowLevelEntityTypes() {
        return lowLevelEntityTypes;
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.Hour;
    }

    @Override
    public String getName() {
        return "HourParser";
    }

    @Override
    protected Pattern getPattern() {
        return pattern;
    }

}
