/*
 * Provides shared date and time helpers. It adds a missing year to a date token, splits the gap
 * between two instants into calendar units, reads years and ranges from JSON time tokens, and
 * renders times as Chinese phrases. covertTokenAndTs asks extractPreciseDate which fields a token
 * names, based on the TokenDesc precision numbers. deltaDatetime packs its results into a
 * TimeDelta. The intention-name sets at the end are filled once by the static block when the class
 * loads, and are then used as lookup tables.
 */
package com.xiaomi.ai.domain.time.provider.Utils;

import com.xiaomi.ai.domain.time.core.TimeIntention;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.DateTime;
import org.joda.time.DateTimeField;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.TimeOfDay;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(TimeUtil.class);

    public static final String moon_icon = "https://files.example/time.card.icon/%E5%82%8D%E6%99%9A-%E6%9C%88%E4%BA%AE.svg";
    public static final String sun_icon = "https://files.example/time.card.icon/%E5%A4%AA%E9%98%B3%202.svg";
    /**
     * Joda patterns: H, m, M and d print without padding, so 9:05 prints as 9点5分. HH:mm pads it to
     * 09:05.
     */
    public static final DateTimeFormatter timeFormat = DateTimeFormat.forPattern("H点m分");
    public static final DateTimeFormatter monthDayFormat = DateTimeFormat.forPattern("M月d日");
    public static final DateTimeFormatter yearMonthDayFormat = DateTimeFormat.forPattern("yyyy年M月d日");
    public static final DateTimeFormatter timePatternTime = DateTimeFormat.forPattern("HH:mm");
    public static final DateTimeFormatter timePatternDate = DateTimeFormat.forPattern("y年M月d日");

    //根据token描述的精度，为没有年份的时间补全年份
    public static ConvertedTokenAndTs covertTokenAndTs(String traceId, String token, long ts, TokenDesc tokenDesc) {
        // Any exception falls back to the unchanged token and ts, logged at error level.
        try {
            PreciseDate date = extractPreciseDate(token, ts, tokenDesc);

            long covertedTs = ts;
            String covertedToken = token;

            // Acts only when the token names a month or a day but no year. A token that has a
            // year, or names none of the three, passes through unchanged.
            if (date.year == 0 && (date.monthOfYear != 0 || date.dayOfMonth != 0)) {
                // The reference "now" comes from the system clock in the JVM default zone, not
                // from ts.
                DateTime dt = new DateTime();

                // A day without a month only replaces the year of ts with the current year.
                if (date.monthOfYear == 0) {
                    covertedTs = (new DateTime(ts)).withYear(dt.getYear()).getMillis();
                } else {   //有月份没有年的时间处理
                    // Example: it is now November (11) and the token says July (7). 11-7 = 4,
                    // which is more than 3, so the date moves to next year and 明年 is prefixed.
                    // With August, 11-8 = 3 falls to the last branch and uses the current year. A
                    // month later than now leaves ts and its year untouched.
                    if (dt.getMonthOfYear() - date.monthOfYear > 3) {//明年时间
                        covertedTs = (new DateTime(ts)).withYear(dt.getYear() + 1).getMillis();
                        covertedToken = "明年" + token;
                    } else if (dt.getMonthOfYear() - date.monthOfYear < 0) {//今年时间，不处理
                        //DO NOTHING
                    } else {
                        covertedTs = (new DateTime(ts)).withYear(dt.getYear()).getMillis();
                    }
                }
            }

            ConvertedTokenAndTs result=new ConvertedTokenAndTs(covertedToken, covertedTs);
            LOGGER.info("{} origin token: {}, ts: {}, tokenDesc: {} converted result: {}", traceId, token, ts, tokenDesc,result);
            return result;
        } catch (Exception e) {
            LOGGER.error("{} origin token: {}, ts: {}, tokenDesc: {}", traceId, token, ts, tokenDesc, e);
            return new ConvertedTokenAndTs(token, ts);
        }
    }


    /**
     * Truncates both arguments to the start of their day before counting, so 23:00 to 01:00 the
     * next day gives 1. The result is negative when date2 is earlier. Each argument is truncated
     * in its own zone.
     */
    public static int daysBetween(DateTime date1, DateTime date2) {
        return Days.daysBetween(date1.withTimeAtStartOfDay(), date2.withTimeAtStartOfDay()).getDays();
    }


    /**
     * Counts the span the way a calendar is read: whole years, then months, then days, then the
     * clock remainder. It also gives totals in each unit. The two dates are first ordered so all
     * arithmetic runs forward, and the sign records whether they were swapped.
     */
    public static TimeDelta deltaDatetime(DateTime date1, DateTime date2) {
        DateTime dt1, dt2;

        long sign;

        if (date1.getMillis() > date2.getMillis()) {
            dt1 = date2;
            dt2 = date1;
            sign = -1;
        } else {
            dt1 = date1;
            dt2 = date2;
            sign = 1;
        }

        Duration dura = new Duration(dt1.getMillis(), dt2.getMillis());

        // The clock parts come from the raw millisecond span, not the calendar. For example,
        // 90,061,000 ms is 25 h 1 min 1 s, which gives hour 1, minute 1, second 1.
        long second = dura.getMillis() / 1000 % 60;
        long minute = dura.getMillis() / 1000 / 60 % 60;
        long hour = dura.getMillis() / 1000 / 3600 % 24;

        // bd borrows one day when dt2's time of day is earlier than dt1's, because the last day is
        // not complete. For example, 10th 20:00 to 12th 08:00 gives 12-10-1 = 1 day.
        int bd = (new TimeOfDay(dt2.getMillis(), dt2.getChronology())).compareTo(new TimeOfDay(dt1.getMillis(), dt1.getChronology())) < 0 ? 1 : 0;
        long day = dt2.getDayOfMonth() - dt1.getDayOfMonth() - bd;


        int bm = 0;
        // A negative day count borrows a month. Example, both at noon: 25 Jan to 5 Mar gives 5-25
        // = -20. So bm = 1 and day = 31+5-25 = 11, using the length of dt1's month.
        if (day < 0) {
            bm = 1;
            DateTime monthBasedate = dt1;
            DateTimeField dayField = monthBasedate.getChronology().dayOfMonth();                      //月份操作工具类
            monthBasedate = monthBasedate.withMillis(dayField.set(monthBasedate.getMillis(), 1));    //找到基准时间的1号

            // The day before the first of the next month is the last day of dt1's month, and its
            // day-of-month is that month's length.
            long monthDays = monthBasedate.plusMonths(1).minusDays(1).getDayOfMonth();
            long totalDaysByDtTime2 = dt2.getDayOfMonth();                  //dt2 是当月的第几天
            long totalDaysByDtTime1 = dt1.getDayOfMonth();  //dt1 是当月的第几天

            day = (monthDays + totalDaysByDtTime2 - totalDaysByDtTime1 - bd);
        }


        int ba = 0;
        // The same borrowing one level up: a negative month difference takes 12 months from the
        // year. Nov 2023 to Feb 2024 gives 2-11-0 = -9, which becomes 3 months, and year =
        // 2024-2023-1 = 0.
        long moon = (dt2.getMonthOfYear() - dt1.getMonthOfYear()) - bm;
        if (moon < 0) {
            ba = 1;
            moon += 12;
        }
        long year = (dt2.getYear() - dt1.getYear() - ba);

        long total_year = year;
        long total_month = total_year * 12 + moon;
        // totalDay compares local dates in the original argument order and then takes the absolute
        // value. So unlike day it ignores time of day, and each date is read in its own zone. The
        // hour, minute and second totals truncate the exact span.
        long total_day = Math.abs((Days.daysBetween(date1.toLocalDate(), date2.toLocalDate()).getDays()));
        long total_hour = dura.getMillis() / 1000 / 3600;
        long total_minute = dura.getMillis() / 1000 / 60;
        long total_second = dura.getMillis() / 1000;

        // ceil_year grows only when months remain, even if days also remain. ceil_month grows only
        // when days remain.
        long ceil_year = moon > 0 ? year + 1 : year;
        long ceil_month = day > 0 ? total_month + 1 : total_month;
        long ceil_day = total_day;

        return new TimeDelta(sign,
                year, moon, day,
                hour, minute, second, total_year, total_month, total_day, total_hour, total_minute, total_second,
                ceil_year, ceil_month, ceil_day);

    }

    /**
     * The first four factors multiply as int (31,536,000, which fits). The long cast on 1000 makes
     * the final product, 31,536,000,000, a long.
     */
    public static long millisOfYear = 365 * 24 * 60 * 60 * (long) 1000;


    /**
     * Reads start_ts and end_ts with getString and parses them as epoch millis. It renders them in
     * the JVM default zone, for example 3月1日到3月5日. A missing key, non-numeric text or bad JSON is
     * logged and gives an empty string.
     */
    public static String getDurationDateString(String durationToken) {
        try {
            JSONObject jsonObject = new JSONObject(durationToken);
            long start_ts = Long.parseLong(jsonObject.getString("start_ts"));
            long end_ts = Long.parseLong(jsonObject.getString("end_ts"));

            DateTime startTime = new DateTime(start_ts);

            DateTime endTime = new DateTime(end_ts);

            return startTime.toString(monthDayFormat) + "到" + endTime.toString(monthDayFormat);

        } catch (Exception e) {
            LOGGER.warn("extract duration failed: {}", durationToken, e);
        }

        return "";
    }

    /**
     * Copies year, month and day from ts only for the fields tokenDesc gives as a positive number.
     * The year is also copied when the offset flag is true. Other fields are left unset, and a
     * null tokenDesc leaves all of them unset.
     */
    public static PreciseDate extractPreciseDate(String token, long ts, TokenDesc tokenDesc) {
        DateTime dateTime = new DateTime(ts);
        PreciseDate preciseDate = new PreciseDate();

        if (tokenDesc != null) {
            if (tokenDesc.getYear() > 0 || tokenDesc.getOffset()) {
                preciseDate.year = dateTime.getYear();
            }
            if (tokenDesc.getMonth() > 0) {
                preciseDate.monthOfYear = dateTime.getMonthOfYear();
            }
            if (tokenDesc.getDay() > 0) {
                preciseDate.dayOfMonth = dateTime.getDayOfMonth();
            }
        }
        return preciseDate;
    }

    /**
     * 这里必须要求传入json字符串，兼容token可能包含时间段的场景
     */

    public static int extractYear(String time) {
        // A duration token takes its year from start_ts, and any other type takes it from ts. Any
        // failure, including a missing type key, returns the current year in the JVM default zone.
        try {
            JSONObject jsonObject = new JSONObject(time);
            String type = jsonObject.getString("type");
            if ("duration".equals(type)) {
                return new DateTime(Long.parseLong(jsonObject.getString("start_ts"))).getYear();
            } else {
                return new DateTime(Long.parseLong(jsonObject.getString("ts"))).getYear();
            }

        } catch (Exception e) {
            LOGGER.warn("extract year failed: {}", time);
            return (new DateTime()).getYear();
        }

    }

    /**
     * Maps the hour by lower bounds: 0-5 凌晨, 6-8 早上, 9-11 上午, 12 中午, 13-17 下午, 18-19 傍晚, 20-23 晚上.
     * Joda hours run 0 to 23, so the empty default is not returned.
     */
    public static String getPeriodOfDay(DateTime time) {
        int hourOfDay = time.getHourOfDay();
        String periodOfDay = "";
        if (hourOfDay < 6) {
            periodOfDay = "凌晨";
        } else if (hourOfDay < 9) {
            periodOfDay = "早上";
        } else if (hourOfDay < 12) {
            periodOfDay = "上午";
        } else if (hourOfDay < 13) {
            periodOfDay = "中午";
        } else if (hourOfDay < 18) {
            periodOfDay = "下午";
        } else if (hourOfDay < 20) {
            periodOfDay = "傍晚";
        } else if (hourOfDay < 24) {
            periodOfDay = "晚上";
        }
        return periodOfDay;
    }

    /**
     * Hours up to 12 use the H点m分 pattern. Later hours print hour mod 12 with the minute unpadded,
     * so 15:05 becomes 下午3点5分. A zero minute becomes 点整, so 20:00 gives 晚上8点整 and 10:00 gives
     * 上午10点整.
     */
    public static String formatTimeStr(DateTime time) {
        int hourOfDay = time.getHourOfDay();
        int minuteOfHour = time.getMinuteOfHour();
        String periodOfDay = getPeriodOfDay(time);
        String timeStr = "";
        if (hourOfDay < 13) {
            timeStr = periodOfDay + time.toString(timeFormat);
        } else if (hourOfDay < 18) {
            timeStr = periodOfDay + (hourOfDay % 12) + "点" + minuteOfHour + "分";
        } else if (hourOfDay < 20) {
            timeStr = periodOfDay + (hourOfDay % 12) + "点" + minuteOfHour + "分";
        } else if (hourOfDay < 24) {
            timeStr = periodOfDay + (hourOfDay % 12) + "点" + minuteOfHour + "分";
        }
        timeStr = timeStr.replaceAll("点0分", "点整");
        return timeStr;
    }

    /**
     * Joda numbers Monday 1 through Sunday 7, so getDayOfWeek subtracts 1 to index this array.
     * Sunday gives 周日.
     */
    private static String[] dayOfWeekStr = new String[]{"一", "二", "三", "四", "五", "六", "日"};

    public static String getDayOfWeek(DateTime time) {
        return "周" + dayOfWeekStr[time.getDayOfWeek() - 1];
    }


    /**
     * Parses the same start_ts and end_ts keys as getDurationDateString but returns the raw
     * millis. On any failure it logs and returns the pair (0, 0).
     */
    public static Pair<Long, Long> getDurationTs(String time) {
        try {
            JSONObject jsonObject = new JSONObject(time);
            long start_ts = Long.parseLong(jsonObject.getString("start_ts"));
            long end_ts = Long.parseLong(jsonObject.getString("end_ts"));
            return new ImmutablePair<>(start_ts, end_ts);
        } catch (Exception e) {
            LOGGER.warn("extract duration failed: {}", time, e);
        }
        return new ImmutablePair<>(0L, 0L);
    }

    /**
     * Applies the Gregorian rule to the year of the start time: divisible by 4 but not by 100, or
     * divisible by 400. So 2000 is a leap year and 1900 is not. Because extractYear falls back to
     * the current year, an unparsable start time answers for this year.
     */
    public static Boolean isLeapYear(TimeIntention timeIntention) {
        String time = timeIntention.getStartTime();
        int year = TimeUtil.extractYear(time);
        return ((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0);
    }

    public static final String logoURLTime_5 = "https://files.example/ai-open-file-service/domain_icons/time.png?GalaxyAccessKeyId=ACCESS_KEY_ID&Expires=9223372036854775807&Signature=SIGNATURE";
    public static final String logoURLDate_5 = "https://files.example/ai-open-file-service/domain_icons/calendar.png?GalaxyAccessKeyId=ACCESS_KEY_ID&Expires=9223372036854775807&Signature=SIGNATURE";

    /**
     * Matching is by exact string, so entries must equal the intention text character for
     * character. A name can sit in several sets. For example, SearchAction on localDate is in
     * DATE_DISPLAY_INTENTIONS, SEARCH_ACTION_INTENTIONS, TIME_REMOVE_TOAST_INTENTIONS and
     * TIME_DISPLAY_INTENTIONS_BY_YEAR.
     */
    public static Set<String> DATE_DISPLAY_INTENTIONS = new HashSet<String>();
    public static Set<String> DATE_DISPLAY_INTENTIONS_CONDITION = new HashSet<String>();
    public static Set<String> TIME_DISPLAY_INTENTIONS = new HashSet<String>();
    public static Set<String> TIME_REMOVE_TOAST_INTENTIONS = new HashSet<String>();

    public static Set<String> SEARCH_ACTION_INTENTIONS = new HashSet<String>();
    public static Set<String> CONFIRM_ACTION_INTENTIONS = new HashSet<String>();
    public static Set<String> ACTIVE_ACTION_INTENTIONS = new HashSet<String>();
    public static Set<String> TIME_DISPLAY_INTENTIONS_BY_YEAR = new HashSet<>();
    static {
        DATE_DISPLAY_INTENTIONS.add("SearchAction<object@Calendar[worldDate]>");
        DATE_DISPLAY_INTENTIONS.add("ActivateAction<object@Calendar[solarLunarConversion]>");
        DATE_DISPLAY_INTENTIONS.add("SearchAction<object@Calendar[festivalDate]>");
        DATE_DISPLAY_INTENTIONS.add("SearchAction<object@Calendar[abroadWeekDay]>");
        DATE_DISPLAY_INTENTIONS.add("SearchAction<object@Calendar[localWeekDay]>");
        DATE_DISPLAY_INTENTIONS.add("ConfirmAction<object@Calendar[worldDate]>");
        DATE_DISPLAY_INTENTIONS.add("ConfirmAction<object@Calendar[festivalDate]>");
        DATE_DISPLAY_INTENTIONS.add("SearchAction<object@Calendar[localDate]>");
        DATE_DISPLAY_INTENTIONS.add("ConfirmAction<object@Calendar[localDate]>");
        DATE_DISPLAY_INTENTIONS.add("SearchAction<object@Calendar[intervalToFutureDate]>");
        DATE_DISPLAY_INTENTIONS.add("SearchAction<object@Calendar[intervalToPastDate]>");

        DATE_DISPLAY_INTENTIONS_CONDITION.add("SearchAction<object@Calendar[intervalToPastFestival]>");
        DATE_DISPLAY_INTENTIONS_CONDITION.add("SearchAction<object@Calendar[intervalToPastDate]>");
        DATE_DISPLAY_INTENTIONS_CONDITION.add("SearchAction<object@Calendar[intervalToPastTime]>");
        DATE_DISPLAY_INTENTIONS_CONDITION.add("SearchAction<object@Calendar[intervalToFutureFestival]>");
        DATE_DISPLAY_INTENTIONS_CONDITION.add("SearchAction<object@Calendar[intervalToFutureDate]>");
        DATE_DISPLAY_INTENTIONS_CONDITION.add("SearchAction<object@Calendar[intervalToFutureTime]>");


        SEARCH_ACTION_INTENTIONS.add("SearchAction<object@Calendar[age]>");
        SEARCH_ACTION_INTENTIONS.add("SearchAction<object@Calendar[worldDate]>");
        SEARCH_ACTION_INTENTIONS.add("SearchAction<object@Calendar[worldTime]>");
        SEARCH_ACTION_INTENTIONS.add("SearchAction<object@Calendar[localTime]>");
        SEARCH_ACTION_INTENTIONS.add("SearchAction<object@Calendar[localDate]>");
        SEARCH_ACTION_INTENTIONS.add("SearchAction<object@Calendar[localWeekDay]>");
        SEARCH_ACTION_INTENTIONS.add("SearchAction<object@Calendar[abroadWeekDay]>");
        SEARCH_ACTION_INTENTIONS.add("SearchAction<object@Calendar[interval]>");
        SEARCH_ACTION_INTENTIONS.add("SearchAction<object@Calendar[intervalToFutureTime]>");
        SEARCH_ACTION_INTENTIONS.add("SearchAction<object@Calendar[intervalToFutureDate]>");
        CONFIRM_ACTION_INTENTIONS.add("ConfirmAction<object@Calendar[worldTime]>");
        CONFIRM_ACTION_INTENTIONS.add("ConfirmAction<object@Calendar[localTime]>");
        CONFIRM_ACTION_INTENTIONS.add("ConfirmAction<object@Calendar[worldDate]>");
        CONFIRM_ACTION_INTENTIONS.add("ConfirmAction<object@Calendar[localDate]>");
        CONFIRM_ACTION_INTENTIONS.add("ConfirmAction<object@Calendar[localWeekDay]>");
        CONFIRM_ACTION_INTENTIONS.add("ConfirmAction<object@Calendar[abroadWeekDay]>");
        CONFIRM_ACTION_INTENTIONS.add("ConfirmAction<object@Calendar[leapYear]>");
        ACTIVE_ACTION_INTENTIONS.add("ActivateAction<object@Calendar[solarLunarConversion]>");


        TIME_DISPLAY_INTENTIONS.add("SearchAction<object@Calendar[worldTime]>");
        TIME_DISPLAY_INTENTIONS.add("SearchAction<object@Calendar[localTime]>");
        TIME_DISPLAY_INTENTIONS.add("ConfirmAction<object@Calendar[localTime]>");
        TIME_DISPLAY_INTENTIONS.add("ConfirmAction<object@Calendar[worldTime]>");


        TIME_REMOVE_TOAST_INTENTIONS.add("SearchAction<object@Calendar[abroadWeekDay]>");
        TIME_REMOVE_TOAST_INTENTIONS.add("SearchAction<object@Calendar[festivalDate]>");
        TIME_REMOVE_TOAST_INTENTIONS.add("SearchAction<object@Calendar[localDate]>");
        TIME_REMOVE_TOAST_INTENTIONS.add("SearchAction<object@Calendar[localWeekDay]>");
        TIME_REMOVE_TOAST_INTENTIONS.add("SearchAction<object@Calendar[worldDate]>");
        TIME_REMOVE_TOAST_INTENTIONS.add("ActivateAction<object@Calendar[solarLunarConversion]>");

        TIME_DISPLAY_INTENTIONS_BY_YEAR.add("SearchAction<object@Calendar[localDate]>");
        TIME_DISPLAY_INTENTIONS_BY_YEAR.add("ConfirmAction<object@Calendar[localDate]>");
    }
}
