/*
 * Recognises Chinese lunar-calendar dates, optionally with a year, a leap-month marker, a part of
 * day and a clock time, and turns them into a LunarEntity that carries the matching solar date.
 * The regex groups are resolved back to their Number, Year or Hour entities through
 * getEntityByGroup. parseEntity then derives the lunar year, month and day, converts them with
 * LunarUtil.lunar2Solar, and works out the entity span from the positions of the entities
 * involved. The pattern, the part-of-day table and the low-level type list are static and shared
 * by all instances.
 */
package com.xiaomi.ai.nlp.factoid.parsers;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;
import com.xiaomi.ai.nlp.factoid.entities.Entity;
import com.xiaomi.ai.nlp.factoid.entities.EntityType;
import com.xiaomi.ai.nlp.factoid.entities.HourEntity;
import com.xiaomi.ai.nlp.factoid.entities.LunarEntity;
import com.xiaomi.ai.nlp.factoid.entities.NumberEntity;
import com.xiaomi.ai.nlp.factoid.entities.YearEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DayType;
import com.xiaomi.ai.nlp.factoid.utils.LunarUtil;
import com.xiaomi.ai.nlp.factoid.utils.NumberConverter;
import com.xiaomi.ai.nlp.factoid.utils.Solar;
import com.xiaomi.ai.nlp.factoid.utils.StringUtils;
import com.xiaomi.ai.nlp.factoid.utils.debug.DebugTool;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LunarDateParser extends RegexBasedParser {
    /**
     * Detects a year written as a run of two or four digits, either Arabic digits or the single
     * Chinese digit characters. Because find() is used, such a run anywhere inside the year text
     * counts. A year like this blocks the previous-year retry in parseEntity.
     */
    private static Pattern digitYearPtn = Pattern.compile("\\d{2}|\\d{4}|(〇|零|一|二|三|四|五|六|七|八|九){2}|(〇|零|一|二|三|四|五|六|七|八|九){4}");

    /**
     * The month is a number or one of 正 (month 1), 冬 (11) or 腊 (12). After the optional tens
     * prefix, exactly one day form matches. lunarDayHour is an Hour entity whose first character
     * is the day. lunarDayNumberHour is a Number whose first character is the day and whose rest
     * is the hour, followed by 点 and an optional 半. lunarDay is a plain day number with an
     * optional 日/号, part-of-day word and Hour.
     */
    private static Pattern pattern = Pattern.compile(StringUtils.join(Arrays.asList(
            "(?:农历|阴历)?(?<lunarYear><Year>)?的?(?:农历|阴历)?(?<lunarLeap>闰)?(?<lunarMonth><Number>|正|冬|腊)月(?<lunarTens>初|廿|卅)?(" +
                    "(?<lunarDayHour><Hour>)|" +
            "(?<lunarDayNumberHour><Number>)点半?|" +
                    "((?<lunarDay><Number>)(?:日|号)?的?(?<partOfDay>早上|早晨|晨间|下午|晚上|中午|午间|上午|傍晚|黄昏|凌晨|半夜|夜间|夜晚)?(?<hour><Hour>)?))"),
            "|"));

    /**
     * Every part-of-day word the pattern accepts has an entry here, so the lookup for a matched
     * partOfDay group finds a DayType.
     */
    private static Map<String, DayType> dayTypeMap = new HashMap<String, DayType>();
    static {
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
    }

    /**
     * Number, Year and Hour are the entity types that the groups in parseEntity are cast to.
     */
    private static List<EntityType> lowLevelEntityTypes =
            Arrays.asList(EntityType.Number, EntityType.Year, EntityType.Hour);

    @Override
    protected Entity parseEntity(String input, Matcher matchResult, TreeMap<Integer, Entity> entityMap,
            DateTime baseDateTime, DebugTool debugInfo, boolean outputDebugInfo) {
        if (outputDebugInfo) {
            debugInfo.outputDebugInfo("matches lunar date pattern");
        }

        // Without an explicit year, the base date's year is used as the lunar year. startPos stays
        // -1 until a year or a month sets it.
        int targetYear = baseDateTime.getYear();
        int startPos = -1;
        boolean digitYear = false;
        if (matchResult.group("lunarYear") != null) {
            Entity yearEntity = getEntityByGroup(matchResult, "lunarYear", entityMap);
            targetYear = ((YearEntity)yearEntity).getStartDateTime().getYear();
            startPos = expandStart(matchResult, "lunarYear", yearEntity);

            Matcher digitYearMatcher = digitYearPtn.matcher(yearEntity.getText());
            if (digitYearMatcher.find()) {
                digitYear = true;
            }
        }

        // The initial 12 is always overwritten. A numeric month outside 1 to 12 becomes 0, which
        // makes the method return null further down.
        int targetMonth = 12;
        NumberEntity monthEntity = null;
        String targetMonthStr = matchResult.group("lunarMonth");
        if (targetMonthStr.equals("正")) {
            targetMonth = 1;
        } else if (targetMonthStr.equals("冬")) {
            targetMonth = 11;
        } else if (targetMonthStr.equals("腊")) {
            targetMonth = 12;
        } else {
            monthEntity = (NumberEntity) getEntityByGroup(matchResult, "lunarMonth", entityMap);
            targetMonth = (int) monthEntity.getValue();
            if (targetMonth < 1 || targetMonth > 12) {
                targetMonth = 0;
            }
        }

        // With no year, the span starts at the month. For the word months 正/冬/腊 there is no month
        // entity, so the start comes from getStartByLastEntity at the match start.
        if (startPos == -1) {
            if (monthEntity == null) {
                startPos = getStartByLastEntity(matchResult.start(), entityMap);
            } else {
                startPos = expandStart(matchResult, "lunarMonth", monthEntity);
            }
        }

        boolean isLeap = (matchResult.group("lunarLeap") != null);
        // 初 leaves tens at 0, while 廿 and 卅 add 20 or 30 to a one-digit day.
        int tens = 0;
        String tensStr = matchResult.group("lunarTens");
        if (tensStr != null) {
            if (tensStr.equals("廿")) {
                tens = 2;
            } else if (tensStr.equals("卅")) {
                tens = 3;
            }
        }

        int targetDay = 0;
        boolean hasTime = false;
        DayType dayType = null;
        int hour = 0;
        int minute = 0;
        int endPos;
        if (matchResult.group("lunarDay") != null) {
            NumberEntity dayEntity = (NumberEntity) getEntityByGroup(matchResult, "lunarDay", entityMap);
            targetDay = (int) dayEntity.getValue();
            // For example, 廿五 gives day 5 plus 20, which is 25, and 初十 keeps 10. A day from 10 to
            // 30 is kept as it is. Anything else, including 0 or 31, becomes 0 and rejects the
            // match.
            if (targetDay >= 1 && targetDay <= 9) {
                targetDay += tens * 10;
            } else if (targetDay < 10 || targetDay > 30) {
                targetDay = 0;
            }
            endPos = expandEnd(matchResult, "lunarDay", dayEntity);

            if (matchResult.group("partOfDay") != null) {
                String dayTypeStr = matchResult.group("partOfDay");
                dayType = dayTypeMap.get(dayTypeStr);
                // The part-of-day word moves the span end to just past that word, measured from
                // its start position.
                int partOfDayStart = getStartByLastEntity(matchResult.start("partOfDay"), entityMap);
                endPos = partOfDayStart + dayTypeStr.length();
            }

            if (matchResult.group("hour") != null) {
                HourEntity hourEntity = (HourEntity) getEntityByGroup(matchResult, "hour", entityMap);
                hour = hourEntity.getStartDateTime().getHourOfDay();
                minute = hourEntity.getStartDateTime().getMinuteOfHour();
                // A clock time without a part-of-day word defaults to MORNING.
                if (dayType == null) {
                    dayType = DayType.MORNING;
                }
                hasTime = true;
                endPos = expandEnd(matchResult, "hour", hourEntity);
            }
        } else if (matchResult.group("lunarDayHour") != null) {
            // Here the Hour entity has absorbed the day digit. For entity text 五八点, the first
            // character 五 gives day 5, the characters before 点 give hour 8, and the minute comes
            // from the entity.
            HourEntity dayHourEntity = (HourEntity) getEntityByGroup(matchResult, "lunarDayHour", entityMap);
            String dayAndHourStr = dayHourEntity.getText();
            String dayStr = dayAndHourStr.substring(0, 1);
            targetDay = ((Double) NumberConverter.parseNumSupportZhDigits(dayStr).getKey()).intValue();
            if (targetDay >= 1 && targetDay <= 9) {
                targetDay += tens * 10;
            } else if (targetDay < 10 || targetDay > 30) {
                targetDay = 0;
            }

            if (dayAndHourStr.contains("点")) {
                String hourStr = dayAndHourStr.substring(1, dayAndHourStr.indexOf("点"));
                hour = ((Double) NumberConverter.parseNumSupportZhDigits(hourStr).getKey()).intValue();
                minute = dayHourEntity.getStartDateTime().getMinuteOfHour();
                dayType = DayType.MORNING;
                hasTime = true;
                endPos = expandEnd(matchResult, "lunarDayHour", dayHourEntity);
            } else {
                // Without 点, no time is kept and the span is cut back to end just after the day
                // character. For example, entity text of length 2 moves endPos back by 1.
                endPos = expandEnd(matchResult, "lunarDayHour", dayHourEntity) - (dayAndHourStr.length() - 1);
            }
        } else {
            // The same split is applied to a Number followed by 点, such as 五八. The day comes from
            // the first character and the hour from the rest, and the minute is 30 when the whole
            // match ends in 半.
            NumberEntity dayHourEntity = (NumberEntity) getEntityByGroup(matchResult, "lunarDayNumberHour", entityMap);
            String dayAndHourStr = dayHourEntity.getText();
            String dayStr = dayAndHourStr.substring(0, 1);

            targetDay = ((Double) NumberConverter.parseNumSupportZhDigits(dayStr).getKey()).intValue();
            if (targetDay >= 1 && targetDay <= 9) {
                targetDay += tens * 10;
            } else if (targetDay < 10 || targetDay > 30) {
                targetDay = 0;
            }

            String hourStr = dayAndHourStr.substring(1);
            hour = ((Double) NumberConverter.parseNumSupportZhDigits(hourStr).getKey()).intValue();
            if (matchResult.group().endsWith("半")) {
                minute = 30;
            }
            dayType = DayType.MORNING;
            hasTime = true;
            endPos = expandEnd(matchResult, "lunarDayNumberHour", dayHourEntity);
        }

        // An invalid month or day is rejected before conversion, and a null from lunar2Solar
        // rejects the match as well.
        if (targetMonth == 0 || targetDay == 0) {
            return null;
        }

        Solar solar = LunarUtil.lunar2Solar(targetYear, targetMonth, targetDay, isLeap);

        if (solar == null) {
            return null;
        }

        int transferredYear = solar.getYear();
        // A date late in a lunar year can fall in the next solar year; for example, 腊月 of lunar
        // year Y lands in solar year Y+1. When the year was not written in digits and the base
        // date is in months 1 to 6, the same lunar date in year Y-1 is converted instead.
        if (targetYear < transferredYear && baseDateTime.getMonthOfYear() <= 6 && digitYear == false) {
            solar = LunarUtil.lunar2Solar(targetYear-1, targetMonth, targetDay, isLeap);
            if (solar == null) {
                return null;
            }
            transferredYear = solar.getYear();
        }
        int transferredMonth = solar.getMonth();
        int transferredDay = solar.getDay();


        // A leading or trailing 的 that the span picked up from the optional 的 in the pattern is
        // dropped here.
        if (input.charAt(startPos) == '的') {
            startPos++;
        }
        if (input.charAt(endPos - 1) == '的') {
            endPos--;
        }
        // Seconds are fixed at 0. The hour and minute stay 0 when hasTime is false.
        LunarEntity entity = new LunarEntity(startPos, endPos,
                input.substring(startPos, endPos),
                new DateTime(transferredYear, transferredMonth, transferredDay, hour, minute, 0),
                dayType, hasTime);
        return entity;
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.LunarDate;
    }

    /**
     * Get the entity types which the dependent entities of this Entity.
     *
     * @return Return the entity types
     */
    @Override
    protected List<EntityType> getLowLevelEntityTypes() {
        return lowLevelEntityTypes;
    }

    @Override
    public String getName() {
        return "LunarDateParser";
    }

    @Override
    protected Pattern getPattern() {
        return pattern;
    }
}
