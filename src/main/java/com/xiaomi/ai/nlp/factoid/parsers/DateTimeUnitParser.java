/*
 * Turns a regex match for a Chinese time-unit expression into a DateTimeUnitEntity whose start and
 * end are placed relative to a given now. Each parse method reads the named group in one of three
 * ways: as a number entity, as the character 半 (half), or as 几, which is counted as 3. It reduces
 * the group to an integer amount and a half flag. These values go to abstract hooks that
 * subclasses implement per unit to compute the boundary DateTimes and build the entity. The parse
 * method then stamps grain type and flags on the entity.
 */
package com.xiaomi.ai.nlp.factoid.parsers;

import com.google.code.regexp.Matcher;
import com.xiaomi.ai.nlp.factoid.entities.DateTimeUnitEntity;
import com.xiaomi.ai.nlp.factoid.entities.Entity;
import com.xiaomi.ai.nlp.factoid.entities.NumberEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.GrainType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.TimeSubType;

import java.util.TreeMap;

/**
 * Holds only the shared logic; each subclass fixes the unit by implementing the six hooks at the
 * bottom.
 */
public abstract class DateTimeUnitParser extends RegexBasedParser {
    /**
     * Builds a span that begins at now and ends amount units later, plus half a unit when 半
     * appears. The duration in millis is the gap between those two instants.
     */
    protected DateTimeUnitEntity parseDuration(
            String text, Matcher matcher, TreeMap<Integer, Entity> entities,
            DateTime now, String groupName, GrainType grainType) {
        // With 半 in the group there is no number entity, so amount stays 0. The entity's text
        // start is then found from the last entity before the match.
        boolean isHalf = matcher.group(groupName).contains("半");
        NumberEntity number = null;
        boolean isHasNumber = false;

        int numerStart = 0;
        // 获取开始的 start
        if (isHalf) {
            numerStart = getStartByLastEntity(matcher.start(), entities);
        } else {
            // Assumes the entity registered for the group is a NumberEntity; its value is
            // truncated to int below.
            number = (NumberEntity) CurrencyParser.getEntityByGroup(matcher, groupName, entities);
            numerStart = expandStart(matcher, groupName, number);
            isHasNumber = true;
        }
        // Half is also set when 半 appears elsewhere in the whole match. A number followed by 半
        // therefore yields both an amount and a half unit.
        int hasHalf = isHalf || matcher.group().contains("半") ? 1 : 0;

        int amount = 0;
        if (isHasNumber) {
            amount = (int) number.getValue();
        }

        // 计算时间单位
        DateTimeUnitEntity result;
        // The first overload positions the entity from the group and its number; the second takes
        // the explicit start position.
        if (isHasNumber) {
            result = makeEntity(
                    text, matcher, groupName, number,
                    getDurationStart(now, 0, 0),
                    getDurationEnd(now, amount, hasHalf));
        } else {
            result = makeEntity(
                    text, matcher, numerStart,
                    getDurationStart(now, 0, 0),
                    getDurationEnd(now, amount, hasHalf));
        }

        result.setGrainType(grainType);
        result.setHalf(hasHalf != 0);
        result.setDurationMillis(
                result.getEndDateTime().getMillis() - result.getStartDateTime().getMillis());

        return result;
    }

    /**
     * Covers whole units before or after the current one, leaving the current unit out.
     */
    protected DateTimeUnitEntity parseLastNext(
            String text, Matcher matcher, TreeMap<Integer, Entity> entities,
            DateTime now, String groupName, GrainType grainType) {

        // The number entity is looked up even when the group holds 几; it is only read in the other
        // branch.
        NumberEntity number = (NumberEntity) CurrencyParser.getEntityByGroup(matcher, groupName, entities);
        int amount = 0;
        boolean isHasAmount = true;

        if (matcher.group(groupName).contains("几")) {
            amount = 3;
            isHasAmount = false;
        } else {
            amount = (int) number.getValue();
        }

        // 计算单位
        int start = 0;
        int end = 0;
        String groupStr = matcher.group();
        // A match starting with 上 or 前 selects past units: amount 3 gives unit indexes -3 to -1.
        // Any other match gives 1 to 3.
        if (groupStr.startsWith("上") || groupStr.startsWith("前")) {
            start = 0 - amount;
            end = -1;
        } else {
            start = 1;
            end = 0 + amount;
        }

        DateTimeUnitEntity result;
        if (isHasAmount) {
            result = makeEntity(
                    text, matcher, groupName, number,
                    getUnitStart(now, start),
                    getUnitEnd(now, end));
        } else {
            result = makeEntity(
                    text, matcher, getStartByLastEntity(matcher.start(), entities),
                    getUnitStart(now, start),
                    getUnitEnd(now, end));
        }
        result.setGrainType(grainType);
        result.setRelative(true);

        return result;
    }

    /**
     * Moves now by amount units plus an optional half. Start and end get the same arguments, so
     * each subclass decides how wide the resulting point or span is.
     */
    protected DateTimeUnitEntity parseOffset(
            String text, Matcher matcher, TreeMap<Integer, Entity> entities,
            DateTime now, String groupName, GrainType grainType) {
        String groupStr = matcher.group(groupName);
        String mathStr = matcher.group();

        boolean isHalf = groupStr.contains("半");
        boolean isHasNumber = false;

        NumberEntity number = null;
        int hasHalf = 0;
        int amount = 0;
        int numberStart = 0;
        // 计算 numberStart
        if (isHalf) {
            hasHalf = 1;
            numberStart = getStartByLastEntity(matcher.start(), entities);
        } else {
            number = (NumberEntity) CurrencyParser.getEntityByGroup(matcher, groupName, entities);
            numberStart = expandStart(matcher, groupName, number);
            amount = (int) number.getValue();
            isHasNumber = true;
        }

        // 半 anywhere in the match adds a half unit, even when the group itself held a number.
        if (mathStr.contains("半")) {
            hasHalf = 1;
        }

        // A trailing 前 points into the past: number 2 becomes amount -2, and a half becomes -1.
        if (mathStr.endsWith("前")) {
            amount *= -1;
            hasHalf *= -1;
        }

        DateTimeUnitEntity result;
        if (isHasNumber) {
            result = makeEntity(
                    text, matcher, groupName, number,
                    getDurationStart(now, amount, hasHalf),
                    getDurationEnd(now, amount, hasHalf));
        } else {
            result = makeEntity(
                    text, matcher, numberStart,
                    getDurationStart(now, amount, hasHalf),
                    getDurationEnd(now, amount, hasHalf));
        }

        result.setGrainType(grainType);
        // Only DATE and DATETIME grains set a date type; other grains leave it as makeEntity left
        // it.
        if (grainType == GrainType.DATE) {
            result.setDateType(DateType.DATE);
        } else if (grainType == GrainType.DATETIME) {
            result.setDateType(DateType.DATETIME);
        }
        result.setSubType(TimeSubType.OFFSET);
        result.setRelative(true);
        result.setHalf(hasHalf != 0);

        return result;
    }

    /**
     * Builds a span from now back to a past point, or from now forward to a future point.
     */
    protected DateTimeUnitEntity parsePastFuture(
            String text, Matcher matcher, TreeMap<Integer, Entity> entities,
            DateTime now, String groupName, GrainType grainType) {
        String groupStr = matcher.group(groupName);
        boolean hasNumber = false;
        int amount = 0;
        int hasHalf = 0;
        int numerStart = 0;

        // 获取 amount
        NumberEntity number = null;
        // 几 counts as 3 units with no half. 半 gives amount 0 with half 1. Otherwise the number
        // entity's value is used.
        if (groupStr.contains("几")) {
            numerStart = getStartByLastEntity(matcher.start(), entities);
            amount = 3;
        } else if (groupStr.contains("半")) {
            numerStart = getStartByLastEntity(matcher.start(), entities);
            hasHalf = 1;
        } else {
            number = (NumberEntity) CurrencyParser.getEntityByGroup(matcher, groupName, entities);
            numerStart = expandStart(matcher, groupName, number);
            amount = (int) number.getValue();
            hasNumber = true;
        }

        // 计算起止偏移
        int start = 0;
        int end = 0;
        String mathStr =  matcher.group();
        // A match starting with 过去 or 之前 runs from -amount to 0 and negates the half. Any other
        // match runs from 0 to amount.
        if (mathStr.startsWith("过去") || mathStr.startsWith("之前")) {
            start = 0 - amount;
            end = 0;
            hasHalf *= -1;
        } else {
            start = 0;
            end = 0 + amount;
            hasHalf *= 1;
        }


        DateTimeUnitEntity result;
        if (hasNumber) {
            result = makeEntity(
                    text, matcher, groupName, number,
                    getDurationStart(now, start, Math.min(0, hasHalf)),
                    getDurationEnd(now, end, Math.max(0, hasHalf))
            );
        } else {
            result = makeEntity(
                    text, matcher, numerStart,
                    getDurationStart(now, start, Math.min(0, hasHalf)),
                    getDurationEnd(now, end, Math.max(0, hasHalf))
            );
        }

        result.setGrainType(grainType);
        result.setRelative(true);
        result.setHalf(hasHalf != 0);

        return result;
    }

    /**
     * Builds a window centred on now: 几 spans -3 to +3 units, 半 spans half a unit either side, and
     * a number n spans -n to +n.
     */
    protected DateTimeUnitEntity parseRecent(
            String text, Matcher matcher, TreeMap<Integer, Entity> entities,
            DateTime now, String groupName) {

        String groupStr = matcher.group(groupName);

        DateTimeUnitEntity result;
        if (groupStr.contains("几")) {
            result = makeEntity(
                    text, matcher, getStartByLastEntity(matcher.start(), entities),
                    getDurationStart(now, -3, 0),
                    getDurationEnd(now, 3, 0));
        } else if (groupStr.contains("半")) {
            result = makeEntity(
                    text, matcher, getStartByLastEntity(matcher.start(), entities),
                    getDurationStart(now, 0, -1),
                    getDurationEnd(now, 0, 1));
        } else {
            NumberEntity number = (NumberEntity) CurrencyParser.getEntityByGroup(matcher, groupName, entities);
            int amount = (int) number.getValue();
            result = makeEntity(
                    text, matcher, groupName, number,
                    getDurationStart(now, amount * -1, 0),
                    getDurationEnd(now, amount, 0));
        }

        // The grain is always RECENT here, whatever unit the subclass handles.
        result.setGrainType(GrainType.RECENT);
        result.setRelative(true);

        return result;
    }

    /**
     * Creates the entity, taking its text position from the named group and its number entity.
     */
    protected abstract DateTimeUnitEntity makeEntity(String text, Matcher matcher, String groupName, NumberEntity number, DateTime start, DateTime end);

    /**
     * Creates the entity from an explicit start position in the text, as computed by
     * getStartByLastEntity or expandStart.
     */
    protected abstract DateTimeUnitEntity makeEntity(String text, Matcher matcher, int offset, DateTime start, DateTime end);

    /**
     * number is a unit count that may be negative; the callers in this class pass half as -1, 0 or
     * 1.
     */
    protected abstract DateTime getDurationStart(DateTime now, int number, int half);

    protected abstract DateTime getDurationEnd(DateTime now, int number, int half);

    /**
     * number is a unit index relative to the current unit, as produced by parseLastNext.
     */
    protected abstract DateTime getUnitStart(DateTime now, int number);

    protected abstract DateTime getUnitEnd(DateTime now, int number);

}
