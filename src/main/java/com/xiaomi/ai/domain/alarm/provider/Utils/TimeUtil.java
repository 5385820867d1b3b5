/*
 * Formats Joda DateTime values into Chinese time, date and weekday strings, and holds fixed sets
 * of intention strings and image URLs. The helpers are static and keep no state. formatTimeStr
 * calls getPeriodOfDay to get its leading period word. daysBetween compares calendar days and
 * ignores the time of day. Each intention set is a public mutable HashSet filled once by a static
 * block when the class loads, and membership goes by exact string match.
 */
package com.xiaomi.ai.domain.alarm.provider.Utils;

import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TimeUtil {
    /**
     * Hour and minute are not zero-padded, so 8:05 prints as "8点5分". formatTimeStr relies on this
     * unpadded minute for its "点0分" replacement.
     */
    public static final DateTimeFormatter timeFormat = DateTimeFormat.forPattern("H点m分");
    public static final DateTimeFormatter monthDayFormat = DateTimeFormat.forPattern("M月d日");
    public static final DateTimeFormatter yearMonthDayFormat = DateTimeFormat.forPattern("yyyy年M月d日");
    /**
     * Unlike timeFormat, this pattern zero-pads on a 24-hour clock, so 8:05 prints as "08:05".
     */
    public static final DateTimeFormatter timePatternTime = DateTimeFormat.forPattern("HH:mm");
    public static final DateTimeFormatter timePatternDate = DateTimeFormat.forPattern("y年M月d日");
    public static final String sun_icon = "https://icons.example/time.card.icon/%E5%A4%AA%E9%98%B3%202.svg";
    public static final String moon_icon = "https://icons.example/time.card.icon/%E5%82%8D%E6%99%9A-%E6%9C%88%E4%BA%AE.svg";
    public static final String logoURLTime_5 = "https://icons.example/ai-open-file-service/domain_icons/time.png?GalaxyAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=9223372036854775807&Signature=YOUR_SIGNATURE";
    public static final String logoURLDate_5 = "https://icons.example/ai-open-file-service/domain_icons/calendar.png?GalaxyAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=9223372036854775807&Signature=YOUR_SIGNATURE";
    /**
     * Indexed by Joda's day-of-week minus one, which runs from Monday (1) to Sunday (7), so the
     * array starts with Monday's character.
     */
    private static String[] dayOfWeekStr = {"一", "二", "三", "四", "五", "六", "日"};
    // 天数之间的时间差
    public static int daysBetween(DateTime dateTime1, DateTime dateTime2) {
        // Both values are truncated to midnight in their own zone, so the result counts calendar
        // days rather than elapsed time. For example, 23:00 on the 1st to 01:00 on the 2nd gives
        // 1, although only two hours pass. A dateTime2 earlier than dateTime1 gives a negative
        // count.
        DateTime todayBegin = dateTime1.withTimeAtStartOfDay();
        DateTime dayBegin = dateTime2.withTimeAtStartOfDay();
        return Days.daysBetween(todayBegin, dayBegin).getDays();
    }

    // 获取时间描述符
    public static String getPeriodOfDay(DateTime dateTime) {
        int hourOfDay = dateTime.getHourOfDay();
        String timeDesc;
        // Hours fall into half-open ranges: [0,6), [6,9), [9,12), [12,13), [13,18), [18,20),
        // [20,24). For example, 12:30 has hour 12, which falls in [12,13) and yields "中午".
        if (hourOfDay < 6) {
            timeDesc = "凌晨";
        } else if (hourOfDay < 9) {
            timeDesc = "早上";
        } else if (hourOfDay < 12) {
            timeDesc = "上午";
        } else if (hourOfDay < 13) {
            timeDesc = "中午";
        } else if (hourOfDay < 18) {
            timeDesc = "下午";
        } else if (hourOfDay < 20) {
            timeDesc = "傍晚";
        } else if (hourOfDay < 24) {
            timeDesc = "晚上";
        } else {
            timeDesc = "";
        }
        return timeDesc;
    }

    // 将DateTime转换为时间字符串
    public static String formatTimeStr(DateTime dateTime) {
        String timeStr = "";
        int hour = dateTime.getHourOfDay();
        String periodOfDay = getPeriodOfDay(dateTime);

        // Hours 0 to 12 are printed through timeFormat with the 24-hour number, so 12:30 becomes
        // "中午12点30分". From 13 on, hour % 12 switches to a 12-hour number, so 15:05 becomes
        // "下午3点5分". The three later branches build the same shape and differ only in the period
        // word returned by getPeriodOfDay.
        if (hour < 13) {
            timeStr = (new StringBuilder().append(periodOfDay).append(dateTime.toString(timeFormat))).toString();
        } else if (hour < 18) { //13<=hour<18
            timeStr = (new StringBuilder().append(periodOfDay).append(hour % 12).append("点").append(dateTime.getMinuteOfHour()).append("分")).toString();
        } else if (hour < 20) {  //18<=hour<20
            timeStr = (new StringBuilder().append(periodOfDay).append(hour % 12).append("点").append(dateTime.getMinuteOfHour()).append("分")).toString();
        } else if (hour < 24) { //20<=hour<24
            timeStr = (new StringBuilder().append(periodOfDay).append(hour % 12).append("点").append(dateTime.getMinuteOfHour()).append("分")).toString();
        }
        // Whole hours read as "点整": 14:00 first builds "下午2点0分" and ends as "下午2点整". Minutes are
        // unpadded, so 14:10 gives "点10分", which does not match.
        timeStr = timeStr.replaceAll("点0分", "点整");

        return timeStr;
    }

    // 将DateTime转换为周几模式
    public static String getDayOfWeek(DateTime dateTime) {
        // Example: a Sunday has day-of-week 7, which maps to index 6 and produces "周日".
        return new StringBuilder().append("周").append(dayOfWeekStr[dateTime.getDayOfWeek() - 1]).toString();
    }

    /**
     * 需要进行展示的意图名单
     */
    public static Set<String> DATE_DISPLAY_INTENTIONS = new HashSet();

    static {
        // Static blocks run once, in source order, when the class loads. One string can sit in
        // several sets: the worldDate, festivalDate, abroadWeekDay and localWeekDay searches and
        // solarLunarConversion appear both here and in TIME_REMOVE_TOAST_INTENTIONS.
        DATE_DISPLAY_INTENTIONS.add("SearchAction<object@Calendar[worldDate]>");
        DATE_DISPLAY_INTENTIONS.add("ActivateAction<object@Calendar[solarLunarConversion]>");
        DATE_DISPLAY_INTENTIONS.add("SearchAction<object@Calendar[festivalDate]>");
        DATE_DISPLAY_INTENTIONS.add("SearchAction<object@Calendar[abroadWeekDay]>");
        DATE_DISPLAY_INTENTIONS.add("SearchAction<object@Calendar[localWeekDay]>");

        DATE_DISPLAY_INTENTIONS.add("ConfirmAction<object@Calendar[worldDate]>");
        DATE_DISPLAY_INTENTIONS.add("ConfirmAction<object@Calendar[festivalDate]>");
    }

    /**
     * Holds the six interval searches: past and future, each for festival, date and time.
     */
    public static Set<String> DATE_DISPLAY_INTENTIONS_CONDITION = new HashSet();
    static {
        DATE_DISPLAY_INTENTIONS_CONDITION.add("SearchAction<object@Calendar[intervalToPastFestival]>");
        DATE_DISPLAY_INTENTIONS_CONDITION.add("SearchAction<object@Calendar[intervalToPastDate]>");
        DATE_DISPLAY_INTENTIONS_CONDITION.add("SearchAction<object@Calendar[intervalToPastTime]>");
        DATE_DISPLAY_INTENTIONS_CONDITION.add("SearchAction<object@Calendar[intervalToFutureFestival]>");
        DATE_DISPLAY_INTENTIONS_CONDITION.add("SearchAction<object@Calendar[intervalToFutureDate]>");
        DATE_DISPLAY_INTENTIONS_CONDITION.add("SearchAction<object@Calendar[intervalToFutureTime]>");
    }

    public static Set<String> LOCATION_UNRELATED_INTENTIONS = new HashSet<>();
    static {
        LOCATION_UNRELATED_INTENTIONS.add("SearchAction<object@Calendar[birthday]>");
        LOCATION_UNRELATED_INTENTIONS.add("ConfirmAction<object@Calendar[leapYear]>");
        LOCATION_UNRELATED_INTENTIONS.add("SearchAction<object@Calendar[interval]>");
        LOCATION_UNRELATED_INTENTIONS.add("SearchAction<object@Calendar[age]>");
    }

    /**
     * 需要进行展示的意图名单
     */
    public static Set<String> TIME_DISPLAY_INTENTIONS = new HashSet<>();
    static {
        TIME_DISPLAY_INTENTIONS.add("SearchAction<object@Calendar[worldTime]>");
        TIME_DISPLAY_INTENTIONS.add("SearchAction<object@Calendar[localTime]>");
        TIME_DISPLAY_INTENTIONS.add("ConfirmAction<object@Calendar[localTime]>");
        TIME_DISPLAY_INTENTIONS.add("ConfirmAction<object@Calendar[worldTime]>");
    }

    public static Set<String> TIME_REMOVE_TOAST_INTENTIONS = new HashSet<>();
    static {
        TIME_REMOVE_TOAST_INTENTIONS.add("SearchAction<object@Calendar[abroadWeekDay]>");
        TIME_REMOVE_TOAST_INTENTIONS.add("SearchAction<object@Calendar[festivalDate]>");
        TIME_REMOVE_TOAST_INTENTIONS.add("SearchAction<object@Calendar[localDate]>");
        TIME_REMOVE_TOAST_INTENTIONS.add("SearchAction<object@Calendar[localWeekDay]>");
        TIME_REMOVE_TOAST_INTENTIONS.add("SearchAction<object@Calendar[worldDate]>");
        TIME_REMOVE_TOAST_INTENTIONS.add("ActivateAction<object@Calendar[solarLunarConversion]>");
    }

    /**
     * Holds only the localDate search and confirm. Neither appears in TIME_DISPLAY_INTENTIONS, and
     * the localDate search is also in TIME_REMOVE_TOAST_INTENTIONS.
     */
    public static Set<String> TIME_DISPLAY_INTENTIONS_BY_YEAR = new HashSet<>();
    static {
        TIME_DISPLAY_INTENTIONS_BY_YEAR.add("SearchAction<object@Calendar[localDate]>");
        TIME_DISPLAY_INTENTIONS_BY_YEAR.add("ConfirmAction<object@Calendar[localDate]>");
    }

}
