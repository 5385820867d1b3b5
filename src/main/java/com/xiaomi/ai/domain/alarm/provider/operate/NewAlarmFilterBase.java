/*
 * Decides whether a stored alarm item matches the circle (repeat kind) and time conditions of a
 * parsed alarm intention. It also offers helpers for matching event text, deriving an implied
 * on/off status and pulling a whole number out of a query. filterWithCircleAndTimeAivs is the list
 * entry point: items that carry a circle rule go through matchCircleWithRRule and rule-based time
 * checks, the rest through matchCircleAndTimeAivs. matchCircleAndTimeAivs compares circle names,
 * then dispatches on whether the intention holds a duration, a point in time or an offset. The
 * duration and date-time paths peel recognised pieces (year, month, day number, certain day,
 * weekday, period of day) off the token and hand each to a matcher keyed on the alarm's circle
 * name and status. All state is static: a shared factoid extractor created lazily or by the
 * constructor, a one-minute bucket size for fuzzy timestamp comparison, and a fixed set of rule
 * frequencies.
 */
package com.xiaomi.ai.domain.alarm.provider.operate;

import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.xiaomi.ai.domain.alarm.base.CircleRule;
import com.xiaomi.ai.domain.alarm.base.CronItem;
import com.xiaomi.ai.domain.alarm.common.AlarmIntention;
import com.xiaomi.ai.domain.alarm.common.Circle;
import com.xiaomi.ai.domain.alarm.common.OperateFilterType;
import com.xiaomi.ai.domain.alarm.common.OperationType;
import com.xiaomi.ai.domain.alarm.provider.Utils.AivsAlarmItem;
import com.xiaomi.ai.domain.alarm.utils.GsonUtils;
import com.xiaomi.ai.domain.alarm.utils.TimeUtils;
import com.xiaomi.ai.nlp.factoid.FactoidEntity;
import com.xiaomi.ai.nlp.factoid.FactoidExtractor;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static matching logic; creating an instance just forces the shared factoid extractor
 * to be built.
 */
public class NewAlarmFilterBase {

    private static final Logger LOGGER = LoggerFactory.getLogger(NewAlarmFilterBase.class);
    private static final Gson gson = GsonUtils.gson();
    /**
     * Bucket width in milliseconds for fuzzy timestamp comparison. Two instants match when their
     * millisecond values divided by 60000 are equal, so 08:00:10 and 08:00:50 share a bucket but
     * 08:00:50 and 08:01:10 do not.
     */
    private static long fuzzyMatchingTimeRange = 60 * 1000L;
    /**
     * Shared by every caller; it stays null until init runs, which getFactoidNumber triggers on
     * first use.
     */
    private static FactoidExtractor factoidExtractor;
    /**
     * Matches an event with 开, then the shortest run of any characters, then 会; matchEvent uses it
     * to pair such events with a value containing 开会.
     */
    private static Pattern meetingPattern = Pattern.compile("开.*?会");

    /**
     * Rule frequencies that may still match when the alarm's first occurrence is in a different
     * year from the filter start; consulted only in matchCircleAndTimeWithRRule.
     */
    private static Set<String> circleSet = Sets.newHashSet("yearly", "monthly", "weekly", "daily");

    /**
     * Each construction replaces the shared extractor with a newly initialised one; any init
     * failure propagates out of the constructor.
     */
    public NewAlarmFilterBase() throws Exception {
        init();
    }

    /**
     * Returns whether the alarm has an occurrence on the specific day named by certainDayStr and
     * resolved as checkTime. Alarms that fire once, or whose status is not on, compare full dates.
     * Recurring ones are judged by their circle name against checkTime's calendar fields.
     */
    private static boolean alarmItemMatchCertainDayDateTimeWithCircleAivs(String circleName, String circleExtra,
                                                                          DateTime alarmDateTime, String certainDayStr,
                                                                          DateTime checkTime, String status) {
        // Rejects tokens that are not a certain-day phrase, so callers can pass any extracted
        // substring and get false.
        if (!TimeUtils.isCertainDayStr(certainDayStr)) {
            return false;
        }

        // 单次或关闭的提醒比较具体日期
        if (Circle.isOnceCircle(circleName) || NewAlarmFilterBase.isOffStatus(status)) {
            // Only the alarm's own calendar date counts here; the time of day is dropped, so an
            // alarm at 08:00 matches a check at 20:00 on the same year, month and day.
            final String alarmStr = alarmDateTime.toString("yyyy-MM-dd");
            final String checkTimeStr = checkTime.toString("yyyy-MM-dd");
            return alarmStr.equals(checkTimeStr);
        }

        switch (circleName) {
            case "yearly": {
                // Yearly alarms match on month and day alone, ignoring the year.
                final String alarmStr = alarmDateTime.toString("MM-dd");
                final String checkTimeStr = checkTime.toString("MM-dd");
                return alarmStr.equals(checkTimeStr);
            }

            case "monthly": {
                // The monthly case tests checkTime's day-of-month against the week numbers
                // CronItem derives from circleExtra.
                final CronItem cronItem = new CronItem(circleExtra);
                return cronItem.getWeekNumbers().contains(checkTime.getDayOfMonth());
            }

            case "weekend": {
                // Day-of-week values 6, 7 and 0 are all treated as weekend.
                return checkTime.getDayOfWeek() > 5 || checkTime.getDayOfWeek() == 0;
            }
            case "workday": {
                return TimeUtils.isWorkday(checkTime);
            }
            case "holiday": {
                return TimeUtils.isHoliday(checkTime);
            }
            case "everyday": {
                return true;
            }
            case "montofri": {
                // montofri accepts day-of-week values 1 through 5 inclusive.
                return checkTime.getDayOfWeek() >= 1 && checkTime.getDayOfWeek() <= 5;
            }
            case "everyweek": {
                final CronItem cronItem = new CronItem(circleExtra);
                // everyweek reads its allowed weekday numbers from the cron text stored in
                // circleExtra.
                return cronItem.getWeekNumbers().contains(checkTime.getDayOfWeek());
            }
            default: {
                // Circle names not listed here never match.
                return false;
            }
        }
    }

    /**
     * Range variant of the certain-day match. Once-only or not-on alarms test each calendar day of
     * the range. Recurring alarms that start after endTime are excluded, and the rest are judged
     * only against startTime's calendar fields, so the first day of the range decides.
     */
    private static boolean alarmItemMatchCertainDayDurationAivs(final String circleName, String circleExtra,
                                                                DateTime alarmDateTime, String certainDayStr,
                                                                DateTime startTime, DateTime endTime, String status) {
        if (!TimeUtils.isCertainDayStr(certainDayStr)) {
            return false;
        }

        if (Circle.isOnceCircle(circleName) || NewAlarmFilterBase.isOffStatus(status)) {
            // Keeps the text before the first 'T' of the default rendering, which is the date
            // part.
            final String alarmStr = alarmDateTime.toString().split("T")[0];
            // The walk moves one day at a time while strictly before endTime. For a range from day
            // 3 at 00:00 to day 5 at 00:00 it tests days 3 and 4, but not day 5.
            DateTime tmp = startTime.plusDays(0);
            while (tmp.getMillis() < endTime.getMillis()) {
                if (alarmStr.equals(tmp.toString().split("T")[0])) {
                    return true;
                }
                tmp = tmp.plusDays(1);
            }

            return false;
        }

        // alarm在endTime之后，不判断
        if (alarmDateTime.getMillis() > endTime.getMillis()) {
            return false;
        }

        switch (circleName) {
            case "yearly": {
                final String alarmStr = alarmDateTime.toString("MM-dd");
                // Yearly alarms compare month and day with startTime only, so later days of the
                // range are not considered.
                final String checkTimeStr = startTime.toString("MM-dd");
                return alarmStr.equals(checkTimeStr);
            }
            case "monthly": {
                final CronItem cronItem = new CronItem(circleExtra);
                // Here the monthly case checks startTime's day-of-month against the cron item's
                // day list.
                return cronItem.getDays().contains(startTime.getDayOfMonth());
            }
            case "weekend": {
                // Weekend accepts 6, 0 and 7 as startTime's day-of-week.
                return startTime.getDayOfWeek() == 6 || startTime.getDayOfWeek() == 0 || startTime.getDayOfWeek() == 7;
            }
            case "workday": {
                // Workday and holiday defer to the calendar lookups in TimeUtils for startTime.
                return TimeUtils.isWorkday(startTime);
            }
            case "holiday": {
                return TimeUtils.isHoliday(startTime);
            }
            case "everyday": {
                return true;
            }
            case "montofri": {
                return startTime.getDayOfWeek() >= 1 && startTime.getDayOfWeek() <= 5;
            }
            case "everyweek": {
                final CronItem cronItem = new CronItem(circleExtra);
                return cronItem.getWeekNumbers().contains(startTime.getDayOfWeek());
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Matches an alarm against a numbered-day token at checkTime. Once-only or not-on alarms, and
     * each listed recurring circle except everyday, need the alarm's day-of-month to equal
     * checkTime's. everyday always matches; unknown circles never do.
     */
    private static boolean alarmItemMatchDayNumberDateTimeWithCircleAivs(String circleName, DateTime alarmDateTime,
                                                                         String dayNumberStr, DateTime checkTime,
                                                                         String status) {
        if (!TimeUtils.isDayNumberStr(dayNumberStr)) {
            return false;
        }

        if (Circle.isOnceCircle(circleName) || NewAlarmFilterBase.isOffStatus(status)) {
            if (alarmDateTime.getDayOfMonth() == checkTime.getDayOfMonth()) {
                return true;
            } else {
                return false;
            }
        }

        switch (circleName) {
            case "weekend":
            case "workday":
            case "holiday":
            case "everyweek":
            case "monthly":
            case "yearly":
            case "montofri": {
                if (alarmDateTime.getDayOfMonth() == checkTime.getDayOfMonth()) {
                    return true;
                } else {
                    return false;
                }
            }
            case "everyday": {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Range variant of the day-number match. For the once, yearly and monthly circles, or alarms
     * not on, a range whose two ends share a day-of-month compares that single day number.
     * Otherwise each day number passed on the walk from startTime toward endTime is tried. Other
     * circles compare startTime's weekday or calendar status, and require the alarm to begin no
     * later than endTime.
     */
    private static boolean alarmItemMatchDayNumberDurationAivs(String circleName, String circleEx,
                                                               DateTime alarmDateTime, String dayNumberStr,
                                                               DateTime startTime, DateTime endTime, String status) {
        if (!TimeUtils.isDayNumberStr(dayNumberStr)) {
            return false;
        }
        // String.matches is a whole-string regex, so only the exact names once, yearly or monthly
        // take this branch.
        if (circleName.matches("once|yearly|monthly") || NewAlarmFilterBase.isOffStatus(status)) {
            // Equal day-of-month values at both ends select the single-day comparison, without
            // looking at the months.
            if (startTime.getDayOfMonth() == endTime.getDayOfMonth()) {
                if (alarmDateTime.getDayOfMonth() == startTime.getDayOfMonth()) {
                    return true;
                }
            } else {
                DateTime tmp = startTime.plusDays(0);
                // 早晚几个号的情况
                while (tmp.getMillis() < endTime.getMillis()) {
                    // Example: from the 30th at 00:00 to the 2nd at 23:59 of the next month, the
                    // walk tries day numbers up to the month's end, then 1 and 2.
                    if (tmp.getDayOfMonth() == alarmDateTime.getDayOfMonth()) {
                        return true;
                    }

                    // Steps one day at a time from startTime, so each day of the range is tested.
                    tmp = tmp.plusDays(1);
                }
            }

            return false;
        }

        switch (circleName) {
            case "weekend": {
                // Recurring circles need the alarm to start no later than endTime, then test
                // startTime's weekday against the circle.
                return alarmDateTime.getMillis() <= endTime.getMillis() && (startTime.getDayOfWeek() == 0 ||
                        startTime.getDayOfWeek() > 5);
            }
            case "workday": {
                return alarmDateTime.getMillis() <= endTime.getMillis() && TimeUtils.isWorkday(startTime);
            }
            case "holiday": {
                return alarmDateTime.getMillis() <= endTime.getMillis() && TimeUtils.isHoliday(startTime);
            }
            case "montofri": {
                return alarmDateTime.getMillis() <= endTime.getMillis() &&
                        startTime.getDayOfWeek() >= 1 && startTime.getDayOfWeek() <= 5;
            }
            case "monthly": {
                // The monthly case tests startTime's day-of-month against the cron item's week
                // numbers, with no check against endTime.
                final CronItem cronItem = new CronItem(circleEx);
                return cronItem.getWeekNumbers().contains(startTime.getDayOfMonth());
            }
            case "yearly": {
                final String alarmStr = alarmDateTime.toString("MM-dd");
                final String checkTimeStr = startTime.toString("MM-dd");
                return alarmStr.equals(checkTimeStr);
            }
            case "everyweek": {
                return alarmDateTime.getMillis() <= endTime.getMillis() && new CronItem(circleEx)
                        .getWeekNumbers().contains(startTime.getDayOfWeek());
            }
            case "everyday": {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Matches on month-of-year alone. Once-only or not-on alarms, and each listed recurring
     * circle, need the alarm's month to equal checkTime's. Unknown circles fail.
     */
    private static boolean alarmItemMatchMonthDateTimeWithCircleAivs(String circleName, DateTime alarmDateTime,
                                                                     String monthStr, DateTime checkTime, String status) {
        if (!TimeUtils.isMonthStr(monthStr)) {
            return false;
        }

        if (Circle.isOnceCircle(circleName) || NewAlarmFilterBase.isOffStatus(status)) {
            if (alarmDateTime.getMonthOfYear() == checkTime.getMonthOfYear()) {
                return true;
            } else {
                return false;
            }
        }

        switch (circleName) {
            case "weekend":
            case "workday":
            case "holiday":
            case "everyweek":
            case "monthly":
            case "yearly":
            case "montofri":
            case "everyday": {
                if (alarmDateTime.getMonthOfYear() == checkTime.getMonthOfYear()) {
                    return true;
                }
                return false;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Range variant of the month match. For once-only, yearly or not-on alarms, a range whose ends
     * share a month compares that month. Otherwise months are stepped from startTime while before
     * endTime. Other recurring circles only need to start no later than endTime.
     */
    private static boolean alarmItemMatchMonthDurationAivs(String circleName, DateTime alarmDateTime, String monthStr,
                                                           DateTime startTime, DateTime endTime, String status) {
        if (!TimeUtils.isMonthStr(monthStr)) {
            return false;
        }

        if (Circle.isOnceCircle(circleName) || "yearly".equals(circleName)
                        || NewAlarmFilterBase.isOffStatus(status)) {
            if (startTime.getMonthOfYear() == endTime.getMonthOfYear()) {
                if (alarmDateTime.getMonthOfYear() == startTime.getMonthOfYear()) {
                    return true;
                }
            } else {
                // Each step adds a whole month to startTime. From the 10th of month 3 to the 5th
                // of month 5, months 3 and 4 are tested; the third step lands on the 10th of month
                // 5, past the end, so month 5 is not tested.
                DateTime tmp = startTime.plusMonths(0);
                while (tmp.getMillis() < endTime.getMillis()) {
                    if (tmp.getMonthOfYear() == alarmDateTime.getMonthOfYear()) {
                        return true;
                    }

                    tmp = tmp.plusMonths(1);
                }
            }

            return false;
        }

        // alarm在endTime之后，不判断
        if (alarmDateTime.getMillis() > endTime.getMillis()) {
            return false;
        }
        switch (circleName) {
            // Any listed recurring circle that starts by endTime matches, whatever the month.
            case "weekend":
            case "workday":
            case "holiday":
            case "everyweek":
            case "monthly":
            case "montofri":
            case "everyday": {
                return true;
            }
            case "yearly": {
                final String alarmStr = alarmDateTime.toString("MM-dd");
                final String checkTimeStr = startTime.toString("MM-dd");
                return alarmStr.equals(checkTimeStr);
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Compares seconds since midnight, so only time of day matters. With a range from 06:00 to
     * 12:00, an alarm at 08:30 on any date matches, and both ends are inclusive.
     */
    private static boolean alarmItemMatchPeriodInDayDuration(DateTime alarmDateTime, String periodInDayStr,
                                                             DateTime startTime, DateTime endTime) {
        if (!TimeUtils.isPeriodInDayStr(periodInDayStr)) {
            return false;
        }

        final int startTimeOfDay = startTime.getSecondOfDay();
        final int endTimeOfDay = endTime.getSecondOfDay();
        final int alarmTimeOfDay = alarmDateTime.getSecondOfDay();
        if (startTimeOfDay <= alarmTimeOfDay && alarmTimeOfDay <= endTimeOfDay) {
            return true;
        }

        return false;
    }

    /**
     * A time-with-period token matches only on exact equality of hour, minute and second.
     */
    private static boolean alarmItemMatchPeriodTimeDateTimeWithCircle(DateTime alarmDateTime, String periodStr,
                                                                      DateTime checkTime) {
        if (!TimeUtils.isTimeWithPeriodStr(periodStr)) {
            return false;
        }

        final String dateTimeStr = alarmDateTime.toString("HH-mm-ss");
        final String checkTimeStr = checkTime.toString("HH-mm-ss");
        return dateTimeStr.equals(checkTimeStr);
    }

    /**
     * Matches a bare time or a time with a period of day against the alarm's time of day, ignoring
     * the date.
     */
    private static boolean alarmItemMatchTimeDateTimeWithCircle(DateTime alarmDateTime, String timeStr,
                                                                DateTime checkTime) {
        if (!TimeUtils.isOnlyTimeOrWithPeriodOfDay(timeStr)) {
            return false;
        }

        final String dateTimeStr = alarmDateTime.toString("HH-mm-ss");
        final String checkTimeStr = checkTime.toString("HH-mm-ss");
        if (dateTimeStr.equals(checkTimeStr)) {
            return true;
        }

        // 仅有时间时，上午的时间也匹配下午同一时刻
        if (!TimeUtils.isOnlyTime(timeStr)) {
            return false;
        }
        // Only a check time before noon is shifted. A check at 07:30:00 also matches an alarm at
        // 19:30:00, but a check at 19:30:00 does not match an alarm at 07:30:00.
        if (checkTime.getHourOfDay() < 12) {
            final String matchStr = checkTime.plusHours(12).toString("HH-mm-ss");
            return matchStr.equals(dateTimeStr);
        }
        return false;
    }

    /**
     * Matches a weekday token at checkTime. Once-only or not-on alarms need the same day-of-week
     * as checkTime. Recurring circles are judged by checkTime's day-of-week, except yearly, which
     * compares month and day.
     */
    private static boolean alarmItemMatchWeekDayDateTimeWithCircleAivs(String circleName, String circleExtra,
                                                                       DateTime alarmDateTime, String weekDayStr,
                                                                       DateTime checkTime, String status) {
        if (!TimeUtils.isWeekDayStr(weekDayStr)) {
            return false;
        }

        if (Circle.isOnceCircle(circleName) || NewAlarmFilterBase.isOffStatus(status)) {
            if (alarmDateTime.getDayOfWeek() == checkTime.getDayOfWeek()) {
                return true;
            } else {
                return false;
            }
        }

        switch (circleName) {
            case "yearly": {
                final String alarmStr = alarmDateTime.toString("MM-dd");
                final String checkTimeStr = checkTime.toString("MM-dd");
                return alarmStr.equals(checkTimeStr);
            }

            case "weekend": {
                return checkTime.getDayOfWeek() > 5 || checkTime.getDayOfWeek() == 0;
            }
            case "holiday": {
                // In this matcher holiday is a plain day-of-week test on 0, 6 or 7, not the
                // TimeUtils holiday lookup used by the certain-day matchers.
                return checkTime.getDayOfWeek() == 0 || checkTime.getDayOfWeek() == 6 || checkTime.getDayOfWeek() == 7;
            }
            // workday shares the montofri test here: day-of-week 1 through 5.
            case "workday":
            case "montofri": {
                return checkTime.getDayOfWeek() >= 1 && checkTime.getDayOfWeek() <= 5;
            }
            case "everyday": {
                return true;
            }
            case "everyweek": {
                final CronItem cronItem = new CronItem(circleExtra);
                return cronItem.getWeekNumbers().contains(checkTime.getDayOfWeek());
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Range variant of the weekday match, judged on startTime's day-of-week. Status does not force
     * the once-only comparison here; it only changes the everyday case.
     */
    private static boolean alarmItemMatchWeekDayDurationAivs(String circleName, String circleExtra, DateTime alarmDateTime,
                                                             String weekDayStr, DateTime startTime, DateTime endTime,
                                                             String status) {
        if (!TimeUtils.isWeekDayStr(weekDayStr)) {
            return false;
        }

        // A once-only alarm matches when it falls on the same day-of-week as startTime, whatever
        // its date.
        if (Circle.isOnceCircle(circleName)) {
            if (alarmDateTime.getDayOfWeek() == startTime.getDayOfWeek()) {
                return true;
            } else {
                return false;
            }
        }

        switch (circleName) {
            case "workday":
            case "montofri": {
                return startTime.getDayOfWeek() >= 1 && startTime.getDayOfWeek() <= 5;
            }
            case "weekend": {
                return startTime.getDayOfWeek() == 6 || startTime.getDayOfWeek() == 0 || startTime.getDayOfWeek() == 7;
            }
            case "holiday": {
                return startTime.getDayOfWeek() == 0 || startTime.getDayOfWeek() == 6 || startTime.getDayOfWeek() == 7;
            }
            case "everyweek": {
                final CronItem cronItem = new CronItem(circleExtra);
                return cronItem.getWeekNumbers().contains(startTime.getDayOfWeek());
            }
            case "yearly": {
                final String alarmStr = alarmDateTime.toString("MM-dd");
                final String checkTimeStr = startTime.toString("MM-dd");
                return alarmStr.equals(checkTimeStr);
            }
            case "monthly": {
                // Monthly alarms must lie inside the range, both ends inclusive, and share
                // startTime's day-of-week.
                if (alarmDateTime.getMillis() < startTime.getMillis() ||
                        alarmDateTime.getMillis() > endTime.getMillis()) {
                    return false;
                }

                if (startTime.getDayOfWeek() == alarmDateTime.getDayOfWeek()) {
                    return true;
                } else {
                    return false;
                }
            }
            case "everyday": {
                // An everyday alarm that is on fits any weekday; one not on must fall on
                // startTime's day-of-week.
                if (isOnStatus(status)) {
                    return true;
                }

                return alarmDateTime.getDayOfWeek() == startTime.getDayOfWeek();
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Matches a week-span token such as a whole week or its weekend. Once-only or not-on alarms
     * need their instant inside the range, both ends inclusive. Recurring alarms that start after
     * endTime are excluded, and the rest are judged by circle name.
     */
    private static boolean alarmItemMatchWeekDurationAivs(String circleName, String circleExtra, DateTime alarmDateTime,
                                                          String weekPattern, DateTime startTime, DateTime endTime,
                                                          String status) {
        if (!TimeUtils.isWeekDurationStr(weekPattern)) {
            return false;
        }

        if (Circle.isOnceCircle(circleName) || NewAlarmFilterBase.isOffStatus(status)) {
            if (alarmDateTime.getMillis() >= startTime.getMillis() && alarmDateTime.getMillis() <= endTime.getMillis()) {
                return true;
            } else {
                return false;
            }
        }

        // alarm在endTime之后，不判断
        if (alarmDateTime.getMillis() > endTime.getMillis()) {
            return false;
        }

        switch (circleName) {
            case "workday":
            case "montofri": {
                // workday and montofri are rejected when the week pattern mentions 周末.
                return !weekPattern.contains("周末");
            }
            case "weekend":
            case "holiday":
            case "everyday": {
                return true;
            }
            case "everyweek": {
                // With 周末 in the pattern, an everyweek alarm must include at least one of 0, 6 or
                // 7 among its weekdays; any other pattern accepts it.
                if (weekPattern.contains("周末")) {
                    final CronItem cronItem = new CronItem(circleExtra);
                    final List<Integer> weekNumbers = cronItem.getWeekNumbers();
                    return weekNumbers.contains(0) || weekNumbers.contains(6) || weekNumbers.contains(7);
                } else {
                    return true;
                }
            }
            case "yearly": {
                // A yearly alarm matches if any day walked from startTime, while before endTime,
                // has the alarm's month and day.
                final String alarmStr = alarmDateTime.toString("MM-dd");
                DateTime tmp = startTime.plusDays(0);
                while (tmp.getMillis() < endTime.getMillis()) {
                    if (alarmStr.equals(tmp.toString("MM-dd"))) {
                        return true;
                    }

                    tmp = tmp.plusDays(1);
                }

                return false;
            }
            case "monthly": {
                // The same day walk for monthly alarms compares only day-of-month.
                DateTime tmp = startTime.plusDays(0);
                while (tmp.getMillis() < endTime.getMillis()) {
                    if (alarmDateTime.getDayOfMonth() == tmp.getDayOfMonth()) {
                        return true;
                    }

                    tmp = tmp.plusDays(1);
                }

                return false;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Matches a year token. Once-only or not-on alarms need the exact year. A recurring alarm
     * first set in year N matches checks in year N or any later year.
     */
    private static boolean alarmItemMatchYearDateTimeWithCircleAivs(String circleName, DateTime alarmDateTime,
                                                                    String yearStr, DateTime checkTime, String status) {
        if (!TimeUtils.isYearStr(yearStr)) {
            return false;
        }

        if (Circle.isOnceCircle(circleName) || NewAlarmFilterBase.isOffStatus(status)) {
            if (alarmDateTime.getYear() == checkTime.getYear()) {
                return true;
            } else {
                return false;
            }
        }

        return alarmDateTime.getYear() <= checkTime.getYear();
    }

    /**
     * Range variant of the year match. Once-only or not-on alarms need their year within the start
     * and end years inclusive.
     */
    private static boolean alarmItemMatchYearDurationAivs(String circleName, DateTime alarmDateTime, String yearStr,
                                                          DateTime startTime, DateTime endTime, String status) {
        if (!TimeUtils.isYearStr(yearStr)) {
            return false;
        }

        if (Circle.isOnceCircle(circleName) || NewAlarmFilterBase.isOffStatus(status)) {
            if (alarmDateTime.getYear() >= startTime.getYear() && alarmDateTime.getYear() <= endTime.getYear()) {
                return true;
            } else {
                return false;
            }
        }

        // Reaching this line means the alarm recurs and is on, so it matches any range whose end
        // year is not before the alarm's first year.
        if (isOnStatus(status)) {
            return alarmDateTime.getYear() <= endTime.getYear();
        }

        return alarmDateTime.getYear() >= startTime.getYear() && alarmDateTime.getYear() <= endTime.getYear();
    }

    /**
     * Keeps, in input order, the items that match the intention. relaxFirst goes to the rule path
     * as is, and to the circle-name path as exactMatch, where it becomes matchCircle's strict
     * flag.
     */
    static List<AivsAlarmItem> filterWithCircleAndTimeAivs(List<AivsAlarmItem> items,
                                                                AlarmIntention intention, boolean relaxFirst) {
        final List<AivsAlarmItem> results = new ArrayList<>();

        for (AivsAlarmItem item : items) {
            if (item.isSetCircleRule()) {
                if (matchCircleAndTimeWithRRule(item, intention, relaxFirst)) {
                    results.add(item);
                }
            } else {
                if (matchCircleAndTimeAivs(item, intention, relaxFirst)) {
                    results.add(item);
                }
            }
        }

        return results;
    }

    /**
     * Returns the first whole number the extractor finds, reading the "number" ref value of each
     * entity in order. Values with a decimal point are skipped, and -1 means nothing usable was
     * found: a query resolving to 15 gives 15, one resolving only to 1.5 gives -1. A number too
     * large for int makes parseInt throw to the caller.
     */
    static int getFactoidNumber(String inputQuery) throws Exception {
        if (factoidExtractor == null) {
            init();
        }
        // A null or empty entity list falls straight through to -1.
        final List<FactoidEntity> entities = factoidExtractor.extract(inputQuery);
        if (entities != null && entities.size() > 0) {
            for (FactoidEntity factoidEntity : entities) {
                final Map<String, String> refValues = factoidEntity.getRefValues();
                for (Map.Entry<String, String> entry : refValues.entrySet()) {
                    if (entry.getKey().equals("number")) {
                        // 非浮点
                        if (!entry.getValue().contains(".")) {
                            return Integer.parseInt(entry.getValue());
                        }
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Derives the status an alarm must have for the operation. A close operation, or an explicit
     * on-status or recent-call filter, gives ON. Otherwise an open operation or an off-status
     * filter gives OFF. Anything else gives an empty string. The close test comes first, so a
     * close operation with an OFF_STATUS filter still yields ON.
     */
    public static String getImplicitStatus(OperateFilterType operateFilterType, String operate) {
        // 以状态条件为主
        if (OperationType.getOperationType(operate) == OperationType.CLOSE ||
                OperateFilterType.ON_STATUS == operateFilterType ||
                OperateFilterType.RECENT_CALL == operateFilterType) {
            return "ON";
        }

        if (OperationType.getOperationType(operate) == OperationType.OPEN ||
                OperateFilterType.OFF_STATUS == operateFilterType) {
            return "OFF";
        }

        return "";
    }

    /**
     * Builds a new extractor and initialises it with 10; exceptions propagate to the constructor
     * or getFactoidNumber.
     */
    private static void init() throws Exception {
        factoidExtractor = new FactoidExtractor();
        factoidExtractor.init(10);
    }

    private static Boolean isOffStatus(int status) {
        return !isOnStatus(status);
    }

    /**
     * A numeric status of 0 counts as on; every other value counts as off.
     */
    private static Boolean isOnStatus(int status) {
        return status == 0;
    }

    /**
     * Compares the circle kind first, through Circle.getCircle on both names, then the extra
     * details when circleExtra is present. cron says whether circleExtra is already cron text or
     * must be built from circle and circleExtra relative to now. strict needs weekday, day and
     * month fields to be equal. Otherwise everyweek and monthly need the input's weekdays or days
     * to cover all of the alarm's, and yearly needs equal months and the alarm's day text inside
     * the input's.
     */
    public static boolean matchCircle(AivsAlarmItem item, String circle,
                                      String circleExtra, Boolean cron, Boolean strict) {
        if (!Circle.getCircle(item.getCircle()).equals(Circle.getCircle(circle))) {
            return false; // 闹钟类型不同直接不匹配
        }

        // No extra detail means any alarm of the same circle kind matches.
        if (StringUtils.isEmpty(circleExtra)) {
            return true;
        }

        CronItem alarmCronItem = new CronItem(item.getCircleExtra());
        CronItem inputCron;
        if (cron) {
            inputCron = new CronItem(circleExtra);
        } else {
            inputCron = new CronItem(new DateTime(), circle, circleExtra);
        }

        if (strict) {
            if (inputCron.getWeekday().equals(alarmCronItem.getWeekday())
                    && inputCron.getDay().equals(alarmCronItem.getDay())
                    && inputCron.getMonth().equals(alarmCronItem.getMonth())) {
                return true;
            }
        } else {
            if (Circle.EVERYWEEK.equals(Circle.getCircle(circle))) {
                if (inputCron.getWeekNumbers().containsAll(alarmCronItem.getWeekNumbers())) {
                    return true;
                }
            } else if (Circle.MONTHLY.equals(Circle.getCircle(circle))) {
                // Day lists are split on commas and compared as sets: input days 1,15 cover an
                // alarm on 15, but not one on 1,20.
                if (Sets.newHashSet(inputCron.getDay().split(",")).containsAll(Sets.newHashSet(alarmCronItem.getDay().split(",")))) {
                    return true;
                }
            } else if (Circle.YEARLY.equals(Circle.getCircle(circle))) {
                if (inputCron.getMonth().equals(alarmCronItem.getMonth())) {
                    // Day text is compared with String.contains, which is a substring test rather
                    // than a list comparison.
                    if (inputCron.getDay().contains(alarmCronItem.getDay())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Matches an item that has no circle rule. Two shortcuts return true early: a weekend
     * intention with no time matches weekly alarms on Sat and Sun, and a once intention whose
     * duration token is a weekday is tried as an every-week or weekend circle. Otherwise a cyclic
     * intention circle must match, and then the first present of duration, date-time or offset
     * must match. With none of them the item matches.
     */
    static Boolean matchCircleAndTimeAivs(AivsAlarmItem item, AlarmIntention intention, boolean exactMatch) {
        // 无时间条件，仅有circle，为周末的时候
        if ("weekend".equals(intention.getCircle()) && !intention.isSetTime()) {
            // The extra text "Sat Sun" is passed as non-cron, so CronItem builds the weekly cron
            // from it.
            if (matchCircle(item, "everyweek", "Sat Sun", false, exactMatch)) {
                return true;
            }
        }

        // 单次提醒且时段为星期几时，按每周匹配
        if (intention.isOnceCircle() && intention.isSetDuration()) {
            final JSONObject duration = JSONObject.fromObject(intention.getDuration());
            String durationToken = duration.getString("token");
            if (TimeUtils.isWeekDayStr(durationToken)) {
                if ("周末".equals(durationToken)) {
                    if (matchCircle(item, "weekend", "", false, exactMatch)) {
                        return true;
                    }
                } else {
                    // Strips the weekday prefixes so only the day word is left for
                    // dayOfWeekToEnglish.
                    durationToken = durationToken.replaceAll("(星期|周|礼拜)", "");
                    if (matchCircle(item, "everyweek", TimeUtils.dayOfWeekToEnglish(durationToken, true),
                                    false, exactMatch)) {
                        return true;
                    }
                }
            }
        }

        // check circle
        final String circle = intention.getCircle();
        final String circleEx = intention.getCircleExtra();
        final String tz = intention.getTimeZoneId();
        // Only cyclic circles are checked here; once or unrecognised intention circles skip the
        // circle test.
        if (Circle.isCycleCircle(circle)) {
            if (!matchCircle(item, circle, circleEx, false, exactMatch)) {
                return false;
            }
        }

        // check time
        if (intention.isSetDuration()) {
            final JSONObject duration = JSONObject.fromObject(intention.getDuration());
            final long startTimestamp = duration.getLong("start_timestamp");
            final long endTimestamp = duration.getLong("end_timestamp");
            // Both timestamps are turned into DateTime in the intention's time zone, so the day
            // and hour fields compared downstream are local ones.
            if (!NewAlarmFilterBase.matchDurationWithCircleAivs(item, new DateTime(startTimestamp, tz), new DateTime(endTimestamp, tz), duration.getString("token"), tz)) {
                return false;
            }
        } else if (intention.isSetDateTime()) {
            final JSONObject dateTime = JSONObject.fromObject(intention.getDateTime());
            final long timestamp = dateTime.getLong("value_timestamp");
            if (!NewAlarmFilterBase.matchDateTimeWithCircleAivs(item, new DateTime(timestamp, tz), dateTime.getString("token"), tz)) {
                return false;
            }
        } else if (intention.isSetOffset()) {
            final JSONObject offset = JSONObject.fromObject(intention.getOffset());
            final long timestamp = offset.getLong("value_timestamp");
            // An offset is a single instant, so start and end are equal and the item must fall in
            // that same one-minute bucket.
            if (!NewAlarmFilterBase.matchSpecifiedDateTimeAivs(item, new DateTime(timestamp, tz), new DateTime(timestamp, tz))) {
                return false;
            }
        }

        return true;
    }

    /**
     * 周期、时间匹配
     */
    private static boolean matchCircleAndTimeWithRRule(AivsAlarmItem esAlarmItem, AlarmIntention intention, boolean relaxFirst) {
        // Handles items that carry a recurrence rule. After the circle check, the item's start,
        // and its end or one hour after start, are tested against the intention's duration,
        // date-time or offset, in that order of preference. Any exception is logged and treated as
        // no match.
        try {
            // check Circle match
            boolean matchResult = matchCircleWithRRule(esAlarmItem, intention.getCircle(), intention.getCircleExtra(), relaxFirst);
            if (!matchResult) {
                return false;
            }

            // check TimeInDay match
            DateTime startDateTime = TimeUtils.getDateTime(esAlarmItem.getDatetime());
            // An alarm datetime that cannot be parsed cannot be placed in time, so the item never
            // matches.
            if (startDateTime == null) {
                return false;
            }
            DateTime endDateTime = null;
            if (esAlarmItem.isSetEndDatetime()) {
                endDateTime = TimeUtils.getDateTime(esAlarmItem.getEndDatetime());
            } else {
                // Without a stored end the alarm gets a one-hour span, which is what the overlap
                // checks below use.
                endDateTime = startDateTime.plusHours(1);
            }

            final String tz = intention.getTimeZoneId();
            if (intention.isSetDuration()) {
                // 按照时段解析
                final JSONObject duration = JSONObject.fromObject(intention.getDuration());
                final String durationToken = duration.getString("token");
                DateTime filterStartTime = new DateTime(duration.getLong("start_timestamp"), tz);
                DateTime filterEndTime = new DateTime(duration.getLong("end_timestamp"), tz);
                // When the token names a part of the day, the alarm's start hour must lie within
                // the filter's start and end hours inclusive. For a 13:00 to 18:00 filter, an
                // alarm at 18:45 still passes because only hours are compared.
                if (!TimeUtils.getPeriodInDayStr(durationToken).isEmpty()) {
                    if (startDateTime.getHourOfDay() < filterStartTime.getHourOfDay()
                            || startDateTime.getHourOfDay() > filterEndTime.getHourOfDay()) {
                        return false;
                    }
                }

                // 这里可能存在部分提醒规则只有FREQ字段,需要映射成DateTime的规则
                CircleRule circleRule = null;
                if (CircleRule.incomplete(esAlarmItem.getCircleRule())) {
                    circleRule = new CircleRule(esAlarmItem.getCircleRule(), startDateTime);
                } else {
                    circleRule = new CircleRule(esAlarmItem.getCircleRule());
                }

                // 时段中的哪一号
                String dayNumberStr = TimeUtils.getDayNumberStr(durationToken);
                if (!dayNumberStr.isEmpty()) {
                    // day 数字解释
                    int day = getFactoidNumber(dayNumberStr.replaceAll("[日天号]", ""));
                    if (day > 0 && circleRule.isSetByMonthDay()) {
                        if (!circleRule.getMonthDays().contains(day)) {
                            return false;
                        }
                    }
                }

                // 时段中的周几
                String weekDayStr = TimeUtils.getWeekDayStr(durationToken);
                if (!weekDayStr.isEmpty() && circleRule.isSetByDay()) {
                    // Ordinal digits and minus signs are removed from the BYDAY text before
                    // conversion, so a value like -1fr is read as fr.
                    int  week = TimeUtils.weekdayToNumber(weekDayStr.replaceAll("(周|星期|礼拜)", ""));
                    List<Integer> list = circleRule.getWeekNumbers(circleRule.getByDay().replaceAll("[0-9]", "").replace("-", ""));
                    if (!list.contains(week)) {
                        return false;
                    }
                }

                // 时段中的哪一月
                String monthStr = TimeUtils.getMonthStr(durationToken);
                if (!monthStr.isEmpty()) {
                    // A month of -1 from getFactoidNumber is not filtered out; when BYMONTH is set
                    // it simply fails the contains test.
                    int month = getFactoidNumber(monthStr.replaceAll("(月|月份)", ""));
                    if (circleRule.isSetByMonth() && !circleRule.getMonths().contains(month)) {
                        return false;
                    }
                }

                // 时段中的哪一年
                String yearStr = TimeUtils.getYearStr(durationToken);
                if (!yearStr.isEmpty()) {
                    // Yearly rules with an interval above 1 need the token's year to be a whole
                    // number of intervals from the first year. With interval 2 and first year N,
                    // year N+4 passes and N+3 fails. A year text parseInt cannot read throws and
                    // is caught as no match.
                    if (circleRule.getFreq().equals("yearly") && circleRule.getInterval() > 1) {
                        if ((Integer.parseInt(yearStr) - startDateTime.getYear()) % circleRule.getInterval() != 0) {
                            return false;
                        }
                    }
                }

                // 规则判断（周期 + 截止时间）
                DateTime rruleUntilTime = circleRule.getUntilTime(tz);
                // Applies only when both a month and a day are named and the rule has an end. A
                // rule that ended before the filter start drops the item only if that filter start
                // is still in the future.
                if (!monthStr.isEmpty() && !dayNumberStr.isEmpty() && circleRule.isSetUntilTime() && rruleUntilTime != null) {
                    if (rruleUntilTime.getMillis() < filterStartTime.getMillis()) {
                        if (filterStartTime.getMillis() > System.currentTimeMillis()) {
                            return false;
                        }
                    }
                }

                // For weekly rules the weekdays of the range's days, up to one week from its first
                // instant, and of its last instant are consulted.
                if (circleRule.getFreq().equals("weekly")) {
                    List<Integer> weekDays = circleRule.getWeekNumbers();
                    boolean weekDayInRange = false;
                    for (int i = 0; i < 7 && filterStartTime.plusDays(i).getMillis() <= filterEndTime.getMillis(); i++) {
                        weekDayInRange = weekDayInRange || weekDays.contains(filterStartTime.plusDays(i).getDayOfWeek());
                    }
                    // Example: a rule on weekdays 1 and 3 with a filter covering weekdays 5, 6 and
                    // 7 finds none of them and the item is dropped.
                    if (!weekDayInRange && !weekDays.contains(filterEndTime.getDayOfWeek())) {
                        return false;
                    }
                }

                // The occurrence checks below run only when the token is a fixed span, or is
                // exactly a weekday or day-number phrase. Other tokens, and frequencies outside
                // the four cases, fall through to the final return true.
                if (TimeUtils.isFixedDuration(durationToken) || weekDayStr.equals(durationToken) || dayNumberStr.equals(durationToken)) {
                    // Items that isExpired reports as expired at the filter start are excluded
                    // before any occurrence arithmetic.
                    if (esAlarmItem.isExpired(filterStartTime.getMillis(), tz, true)) {
                        return false;
                    }

                    // A first occurrence in a different year than the filter start is acceptable
                    // only for the frequencies in circleSet.
                    if (startDateTime.getYear() != filterStartTime.getYear()) {
                        if (!circleSet.contains(circleRule.getFreq())) {
                            return false;
                        }
                    }

                    // 按周期推算到时段附近的那一次提醒
                    switch (circleRule.getFreq()) {
                        case "daily": {
                            int dayDuration = circleRule.getInterval();
                            // Counts whole intervals between the alarm's first day and the
                            // filter's first day, dividing each instant by TimeUtils.DAY. With
                            // interval 2 and 7 days between, the period is 7/2 = 3, so candidate
                            // occurrences 6 and 7 days after the first are tried.
                            int peroid = (int) (filterStartTime.getMillis() / TimeUtils.DAY - startDateTime.getMillis() / TimeUtils.DAY)
                                            / dayDuration;
                            // The item is dropped only when both candidate starts lie after the
                            // filter end.
                            if (startDateTime.plusDays(peroid * dayDuration).getMillis() > filterEndTime.getMillis()
                                            && startDateTime.plusDays(peroid * dayDuration + 1).getMillis() > filterEndTime.getMillis()) {
                                return false;
                            }

                            // The item is kept when either candidate end reaches the filter start,
                            // meaning that occurrence overlaps the range.
                            if (endDateTime == null || endDateTime.plusDays(peroid * dayDuration).getMillis() >= filterStartTime.getMillis()
                                            || endDateTime.plusDays(peroid * dayDuration + 1).getMillis() >= filterStartTime.getMillis()) {
                                return true;
                            }

                            return false;
                        }
                        case "weekly": {
                            int weekDuration = circleRule.getInterval();
                            // Same scheme counted in weeks. With interval 1 and 10 days between,
                            // the period is 10/7 = 1, so candidates 7 and 14 days after the first
                            // are tried.
                            int peroid = (int) (filterStartTime.getMillis() / TimeUtils.DAY - startDateTime.getMillis() / TimeUtils.DAY)
                                            / (weekDuration * 7);
                            if (startDateTime.plusDays(peroid * weekDuration * 7).getMillis() > filterEndTime.getMillis()
                                            && startDateTime.plusDays(peroid * weekDuration * 7 + 1 * 7).getMillis() > filterEndTime.getMillis()) {
                                return false;
                            }

                            if (endDateTime == null || endDateTime.plusDays(peroid * weekDuration * 7).getMillis() >= filterStartTime.getMillis()
                                            || endDateTime.plusDays(peroid * weekDuration * 7 + 1 * 7).getMillis() >= filterStartTime.getMillis()) {
                                return true;
                            }

                            return false;
                        }
                        case "monthly": {
                            // Months between the two starts, counting each year as 12. From month
                            // 11 of year N to month 2 of year N+1 gives 12 + (2 - 11) = 3. With
                            // interval 2 the period is 1, so candidates 2 and 3 months after the
                            // first are tried.
                            int monthDuration = filterStartTime.getMonthOfYear() - startDateTime.getMonthOfYear();
                            int peroid = ((filterStartTime.getYear() - startDateTime.getYear()) * 12 + monthDuration) / circleRule.getInterval();
                            if (startDateTime.plusMonths(peroid * circleRule.getInterval()).getMillis() > filterEndTime.getMillis()
                                            && startDateTime.plusMonths(peroid * circleRule.getInterval() + 1).getMillis() > filterEndTime.getMillis()) {
                                return false;
                            }

                            // Dropped when both candidate ends fall before the filter start, since
                            // neither occurrence can overlap the range.
                            if (endDateTime != null && endDateTime.plusMonths(peroid * circleRule.getInterval()).getMillis() < filterStartTime.getMillis()
                                            && endDateTime.plusMonths(peroid * circleRule.getInterval() + 1).getMillis() < filterStartTime.getMillis()) {
                                return false;
                            }

                            if (circleRule.isSetByMonthDay()) {
                                List<Integer> byMonthDays = circleRule.getMonthDays();
                                // Whole days in the range, truncated. With BYMONTHDAY set, the
                                // item matches when any day of the range has a listed
                                // day-of-month.
                                int diff = (int) ((filterEndTime.getMillis() - filterStartTime.getMillis()) / TimeUtils.DAY);
                                // Scans every calendar day from the range start to the range end,
                                // inclusive. The end day is checked last.
                                for (int i = 0; i <= diff; i++) {
                                    if (byMonthDays.contains(filterStartTime.plusDays(i).getDayOfMonth())) {
                                        return true;
                                    }
                                }
                                return byMonthDays.contains(filterEndTime.getDayOfMonth());
                            }

                            return true;
                        }
                        case "yearly": {
                            // Whole intervals of years from the first year to the filter year. The
                            // candidates are that occurrence and the one a year later, tested like
                            // the other frequencies.
                            int peroid = (filterStartTime.getYear() - startDateTime.getYear()) / circleRule.getInterval();
                            if (startDateTime.plusYears(circleRule.getInterval() * peroid).getMillis() > filterEndTime.getMillis()
                                            && startDateTime.plusYears(circleRule.getInterval() * peroid + 1).getMillis() > filterEndTime.getMillis()) {
                                return false;
                            }

                            if (endDateTime != null && endDateTime.plusYears(circleRule.getInterval() * peroid).getMillis() < filterStartTime.getMillis()
                                            && endDateTime.plusYears(circleRule.getInterval() * peroid + 1).getMillis() < filterStartTime.getMillis()) {
                                return false;
                            }

                            // When the token names a weekday or a day number, a rule with
                            // BYMONTHDAY must list the filter start's day-of-month, and then its
                            // month must appear in the rule's months.
                            if (!weekDayStr.isEmpty() && durationToken.contains(weekDayStr)) {
                                if (circleRule.isSetByMonthDay()) {
                                    if (!circleRule.getMonthDays().contains(filterStartTime.getDayOfMonth())) {
                                        return false;
                                    } else if (!circleRule.getMonths().contains(filterStartTime.getMonthOfYear())) {
                                        return false;
                                    }
                                }
                            }

                            if (!dayNumberStr.isEmpty() && durationToken.contains(dayNumberStr)) {
                                if (circleRule.isSetByMonthDay()) {
                                    if (!circleRule.getMonthDays().contains(filterStartTime.getDayOfMonth())) {
                                        return false;
                                    } else if (!circleRule.getMonths().contains(filterStartTime.getMonthOfYear())) {
                                        return false;
                                    }
                                }
                            }

                            return true;
                        }
                        default: {
                        }
                    }
                }
            } else if (intention.isSetDateTime()) {
                final JSONObject dateTime = JSONObject.fromObject(intention.getDateTime());
                final String dateTimeToken = dateTime.getString("token");
                // Keeps the first 16 characters of the value (date, hour and minute) and
                // characters 11 to 15 (hour and minute), so seconds are ignored. A shorter value
                // throws and is caught as no match.
                final String filterDateTimeStr = dateTime.getString("value").substring(0, 16);
                final String timeNoDateStr = dateTime.getString("value").substring(11, 16);
                // A fixed time compares the full date and minute for once intentions, but only
                // hour and minute for recurring ones.
                if (TimeUtils.isFixedTime(dateTimeToken)) {
                    if (intention.isOnceCircle()) {
                        return startDateTime.toString("yyyy-MM-dd'T'HH:mm").equals(filterDateTimeStr);
                    } else {
                        return startDateTime.toString("HH:mm").equals(timeNoDateStr);
                    }
                } else if (TimeUtils.isOnlyTime(dateTimeToken)) {
                    // An alarm before noon also matches the same clock time twelve hours later: an
                    // alarm at 07:30 matches a value of 07:30 or 19:30.
                    if (startDateTime.getHourOfDay() < 12) {
                        return startDateTime.toString("HH:mm").equals(timeNoDateStr) ||
                                        startDateTime.plusHours(12).toString("HH:mm").equals(timeNoDateStr);
                    } else {
                        return startDateTime.toString("HH:mm").equals(timeNoDateStr);
                    }
                } else if (TimeUtils.isTimeWithPeriodStr(dateTimeToken)) {
                    return startDateTime.toString("HH:mm").equals(timeNoDateStr);
                } else {
                    return startDateTime.toString("yyyy-MM-dd'T'HH:mm").equals(filterDateTimeStr);
                }
            } else if (intention.isSetOffset()) {
                final JSONObject offset = JSONObject.fromObject(intention.getOffset());
                String offsetTimeStr =  offset.getString("value");
                String timeStr = startDateTime.toString("yyyy-MM-dd'T'HH:mm");
                // The offset value must agree with the alarm start down to the minute.
                return timeStr.equals(offsetTimeStr.substring(0, 16));
            } else {
                return true;
            }
        } catch (Exception e) {
            LOGGER.error("matchCircleAndTimeWithRRule error: ", e);
            return false;
        }

        // Reached only when the duration branch finishes without deciding.
        return true;
    }

    /**
     * Checks whether the item's recurrence rule fits the filter circle. A once-only item accepts
     * only a once filter. Rules with an interval above 1 are refused by every non-once filter.
     * Each remaining filter circle then compares frequency, and BYMONTH, BYMONTHDAY or BYDAY where
     * relevant, against a CronItem built from circleExtra relative to now.
     */
    private static boolean matchCircleWithRRule(AivsAlarmItem esalarmItem, String filterCircle,
                                                String circleExtra, Boolean relaxFirst)  {
        // 单次提醒只匹配单次的条件
        final boolean onceCircle = (esalarmItem.isOnceCircle());
        if (onceCircle) {
            if (!Circle.isOnceCircle(filterCircle)) {
                return false;
            }
        }

        // 解析提醒的周期规则
        CircleRule filterCircleRule = null;
        // Circle|datetime是否完整
        if (CircleRule.incomplete(esalarmItem.getCircleRule())) {
            // An incomplete rule is completed from the alarm's start when that start parses;
            // otherwise the rule text is used as it is.
            DateTime startDateTime = TimeUtils.getDateTime(esalarmItem.getDatetime());
            if (startDateTime == null) {
                filterCircleRule = new CircleRule(esalarmItem.getCircleRule());
            } else {
                filterCircleRule = new CircleRule(esalarmItem.getCircleRule(), startDateTime);
            }
        } else {
            filterCircleRule = new CircleRule(esalarmItem.getCircleRule());
        }

        // Rules that repeat every two or more periods never match a recurring circle filter.
        if (filterCircleRule.getInterval() > 1 && !Circle.isOnceCircle(filterCircle)) {
            return false;
        }

        LOGGER.debug(filterCircleRule.getRawText());
        switch (filterCircle) {
            case "yearly": {
                // The rule must still set both BYMONTH and BYMONTHDAY, even when circleExtra
                // leaves month or days open.
                CronItem filterCircleExtraCron = new CronItem(new DateTime(), filterCircle, circleExtra);
                // 对应字段为空时不限制
                return "yearly".equals(filterCircleRule.getFreq()) && filterCircleRule.isSetByMonth()
                        && (filterCircleExtraCron.getMonth() == null
                        || filterCircleRule.getByMonth().contains(filterCircleExtraCron.getMonth()))
                        && filterCircleRule.isSetByMonthDay()
                        && (filterCircleExtraCron.getDays() == null
                        || filterCircleRule.getMonthDays().containsAll(filterCircleExtraCron.getDays()));
            }
            case "monthly": {
                // 判断是否包含同一天
                CronItem filterCircleExtraCron = new CronItem(new DateTime(), filterCircle, circleExtra);
                return "monthly".equals(filterCircleRule.getFreq())
                        && filterCircleRule.isSetByMonthDay()
                        && (filterCircleExtraCron.getDays() == null
                        || filterCircleRule.getMonthDays().containsAll(filterCircleExtraCron.getDays()));
            }
            // A once filter accepts any rule that gets this far, recurring ones included.
            case "once": {
                return true;
            }
            case "everyday": {
                return "daily".equals(filterCircleRule.getFreq());
            }
            case "workday":
            case "montofri": {
                // BYDAY must equal this lowercase text in this exact order; any other ordering or
                // casing fails.
                return "weekly".equals(filterCircleRule.getFreq()) && "mo,tu,we,th,fr".equals(filterCircleRule.getByDay());
            }
            case "holiday":
            case "weekend": {
                return "weekly".equals(filterCircleRule.getFreq()) && "sa,su".equals(filterCircleRule.getByDay());
            }
            case "everyweek": {
                // 将filterCircleExtra转换为cron表达式
                CronItem filterCircleExtraCron = new CronItem(new DateTime(), filterCircle, circleExtra);
                // Every weekday named in circleExtra must be among the rule's weekdays; extra rule
                // days are allowed.
                return "weekly".equals(filterCircleRule.getFreq())
                        && (filterCircleRule.getWeekNumbers().containsAll(filterCircleExtraCron.getWeekNumbers()));
            }
            default: {
                return false;
            }
        }
    }

    /**
     * 比较dateTime，可以用来比较单次提醒，以及yearly类应month-day
     */
    public static Boolean matchDateTimeWithCircleAivs(AivsAlarmItem esalarmItem, DateTime dateTime,
                                                      String token, String timezone) {
        // Accepts at once any alarm in the same one-minute bucket as dateTime. Otherwise the time
        // part of the token is set aside, and year, month, day number, certain day and weekday
        // pieces are taken from the rest in that order. Each piece must match and is removed
        // before the next lookup. The time part alone then decides; a token without one matches
        // only through the bucket test. Exceptions are logged and give false.
        try {
            // 先比较时间戳
            DateTime alarmDateTime = DateTime.fromDateTimeString(esalarmItem.getDatetime(), timezone);
            // Integer division by 60000 compares whole minutes: 08:00:10 and 08:00:50 match,
            // 08:00:50 and 08:01:10 do not.
            if (alarmDateTime.getMillis() / fuzzyMatchingTimeRange == dateTime.getMillis() / fuzzyMatchingTimeRange) {
                return true;
            }

            // The circle is normalised through Circle.getCircle and lowercased so it compares
            // against the lowercase labels in the matcher switches.
            final String circle = Circle.getCircle(esalarmItem.getCircle()).getName().toLowerCase();
            final String circleExtra = esalarmItem.getCircleExtra();
            final String status = esalarmItem.getStatus();

            String str = TimeUtils.getTimeOrWithPeriodStr(token);
            // The time text is removed first, so the date extractors below see only the remaining
            // date words.
            String remainStr = token.replace(str, "");

            String s = TimeUtils.getYearStr(remainStr);
            if (StringUtils.isNotEmpty(s)) {
                if (!alarmItemMatchYearDateTimeWithCircleAivs(circle, alarmDateTime,
                        s, dateTime, status)) {
                    return false;
                }

                // Each matched piece is cut out, so a later extractor cannot match the same text
                // again.
                remainStr = remainStr.replace(s, "");
            }

            // 七月份提醒你 七月下旬提醒你
            s = TimeUtils.getMonthStr(remainStr);
            if (StringUtils.isNotEmpty(s)) {
                if (!alarmItemMatchMonthDateTimeWithCircleAivs(circle, alarmDateTime,
                        s, dateTime, status)) {
                    return false;
                }

                remainStr = remainStr.replace(s, "");
            }

            s = TimeUtils.getDayNumberStr(remainStr);
            if (StringUtils.isNotEmpty(s)) {
                if (!alarmItemMatchDayNumberDateTimeWithCircleAivs(circle, alarmDateTime,
                        s, dateTime, status)) {
                    return false;
                }

                remainStr = remainStr.replace(s, "");
            }

            // 具体日期提醒
            s = TimeUtils.getCertainDayStr(remainStr);
            if (StringUtils.isNotEmpty(s)) {
                if (!alarmItemMatchCertainDayDateTimeWithCircleAivs(circle, circleExtra, alarmDateTime,
                        s, dateTime, status)) {
                    return false;
                }

                remainStr = remainStr.replace(s, "");
            }

            s = TimeUtils.getWeekDayStr(remainStr);
            if (StringUtils.isNotEmpty(s)) {
                if (!alarmItemMatchWeekDayDateTimeWithCircleAivs(circle, circleExtra, alarmDateTime,
                        s, dateTime, status)) {
                    return false;
                }

                remainStr = remainStr.replace(s, "");
            }

            String periodTimeStr = TimeUtils.getTimeWithPeriodStr(str);
            if (StringUtils.isNotBlank(periodTimeStr)) {
                if (alarmItemMatchPeriodTimeDateTimeWithCircle(alarmDateTime, periodTimeStr, dateTime)) {
                    return true;
                }
                return false;
            }

            String timeStr = TimeUtils.getTimeStr(str);
            if (StringUtils.isNotEmpty(timeStr)) {
                if (alarmItemMatchTimeDateTimeWithCircle(alarmDateTime, timeStr, dateTime)) {
                    return true;
                }
                return false;
            }
        } catch (Exception exception) {
            LOGGER.error("matchDateTimeWithCircleAivs error: ", exception);
            return false;
        }

        return false;
    }

    /**
     * Accepts an alarm whose minute bucket lies within the range's buckets inclusive. Otherwise
     * pieces of the duration token are tested in order. Period of day is tested first and the
     * check goes on. Certain day, week pattern and weekday each decide the result at once. Day
     * number, month and year are each removed after matching. The result is true only when nothing
     * but 的 is left; exceptions are logged and give false.
     */
    public static boolean matchDurationWithCircleAivs(AivsAlarmItem esalarmItem, DateTime startDateTime,
                                                      DateTime endDateTime, String duration, String timezone) {
        try {
            // 先比较时间戳
            DateTime alarmDateTime = DateTime.fromDateTimeString(esalarmItem.getDatetime(), timezone);

            // Because both ends are bucketed, an alarm at 18:00:40 still lies within a range
            // ending at 18:00:00.
            if (alarmDateTime.getMillis() / fuzzyMatchingTimeRange >= startDateTime.getMillis() / fuzzyMatchingTimeRange &&
                    alarmDateTime.getMillis() / fuzzyMatchingTimeRange <= endDateTime.getMillis() / fuzzyMatchingTimeRange) {
                return true;
            }

            final String circle = Circle.getCircle(esalarmItem.getCircle()).getName().toLowerCase();
            final String circleExtra = esalarmItem.getCircleExtra();
            final String status = esalarmItem.getStatus();

            String str = TimeUtils.getPeriodInDayStr(duration);
            String remainStr = duration;

            if (StringUtils.isNotEmpty(str)) {
                if (!alarmItemMatchPeriodInDayDuration(alarmDateTime, str, startDateTime, endDateTime)) {
                    return false;
                } else {
                    // The period-of-day text is removed only after it matches; the following
                    // extractors search the remainder.
                    remainStr = duration.replace(str, "");
                }
            }

            str = TimeUtils.getCertainDayStr(remainStr);
            if (StringUtils.isNotEmpty(str)) {
                if (!alarmItemMatchCertainDayDurationAivs(circle, circleExtra, alarmDateTime, str,
                        startDateTime, endDateTime, status)) {
                    return false;
                } else {
                    return true;
                }
            }

            str = TimeUtils.getWeekPattern(remainStr);
            if (StringUtils.isNotEmpty(str)) {
                if (!alarmItemMatchWeekDurationAivs(circle, circleExtra, alarmDateTime, str,
                        startDateTime, endDateTime, status)) {
                    return false;
                } else {
                    return true;
                }
            }

            str = TimeUtils.getWeekDayStr(remainStr);
            if (StringUtils.isNotEmpty(str)) {
                if (!alarmItemMatchWeekDayDurationAivs(circle, circleExtra, alarmDateTime, str,
                        startDateTime, endDateTime, status)) {
                    return false;
                } else {
                    return true;
                }
            }

            str = TimeUtils.getDayNumberStr(remainStr);
            if (StringUtils.isNotEmpty(str)) {
                if (!alarmItemMatchDayNumberDurationAivs(circle, circleExtra, alarmDateTime, str,
                        startDateTime, endDateTime, status)) {
                    return false;
                } else {
                    remainStr = remainStr.replace(str, "");
                }
            }

            str = TimeUtils.getMonthStr(remainStr);
            if (StringUtils.isNotEmpty(str)) {
                if (!alarmItemMatchMonthDurationAivs(circle, alarmDateTime, str,
                        startDateTime, endDateTime, status)) {
                    return false;
                } else {
                    remainStr = remainStr.replace(str, "");
                }
            }

            str = TimeUtils.getYearStr(remainStr);
            if (StringUtils.isNotEmpty(str)) {
                if (!alarmItemMatchYearDurationAivs(circle, alarmDateTime, str, startDateTime,
                        endDateTime, status)) {
                    return false;
                } else {
                    remainStr = remainStr.replace(str, "");
                }
            }

            // Leftover 的 characters are dropped; any other text no piece consumed makes the result
            // false.
            remainStr = remainStr.replace("的", "");
            if (StringUtils.isEmpty(remainStr)) {
                return true;
            }
        } catch (Exception exception) {
            LOGGER.error("matchDurationWithCircleAivs error: ", exception);
        }

        return false;
    }

    /**
     * 匹配提醒事
     */
    static Boolean matchEvent(String value, String event, Boolean deleteMode) {
        // 事件为空
        if (StringUtils.isEmpty(event) || event.equals("空")) {
            // An empty event, or the literal 空, never matches, even when value is the same.
            return false;
        }
        // 强规则
        if (event.equals(value)) {
            return true;
        }

        // 如果包含于 但是个位数不算
        // 互相认为对方包含在自己内
        if (deleteMode) {
            // In delete mode only the exact match above counts; the looser rules below apply
            // otherwise.
            return false;
        }

        // Containment in either direction counts when the contained text has two or more
        // characters: value "team meeting" contains event "meeting", but a one-character event is
        // not enough.
        if (value.contains(event)) {
            if (event.length() > 1) {
                return true;
            }
        }

        if (event.contains(value)) {
            if (value.length() > 1) {
                return true;
            }
        }

        // Any two-character window of event found in value counts: event "abc" and value "xbcy"
        // share "bc".
        if (event.length() > 1) {
            for (int i = 0; i < event.length() - 1; i++) {
                if (value.contains(event.substring(i, i + 2))) {
                    return true;
                }
            }
        }

        if (value.length() > 1) {
            for (int i = 0; i < value.length() - 1; i++) {
                if (event.contains(value.substring(i, i + 2))) {
                    return true;
                }
            }
        }

        // Finally, an event matching meetingPattern is paired with any value containing 开会.
        if (meetingPattern.matcher(event).find() && value.contains("开会")) {
            return true;
        }

        return false;
    }

    /**
     * 比较startDateTime特定时间戳是否有提醒
     */
    private static Boolean matchSpecifiedDateTimeAivs(AivsAlarmItem esalarmItem,
                                                      DateTime startDateTime, DateTime endDateTime) {
        // Converts both bounds and the alarm start to one-minute buckets. The alarm matches when
        // its bucket lies between them inclusive; an alarm time that cannot be parsed never
        // matches.
        long millisFilterS = startDateTime.getMillis() / fuzzyMatchingTimeRange;
        long millisFilterE = endDateTime.getMillis() / fuzzyMatchingTimeRange;
        DateTime startDateTime2 = TimeUtils.getDateTime(esalarmItem.getDatetime());
        if (startDateTime2 != null) {
            long datetime2 = startDateTime2.getMillis() / fuzzyMatchingTimeRange;
            if (datetime2 >= millisFilterS && datetime2 <= millisFilterE) {
                return true;
            }
        }

        return false;
    }

    private static Boolean isOffStatus(String status) {
        return !isOnStatus(status);
    }

    private static Boolean isOnStatus(String status) {
        // String.valueOf turns null into the text "null", so a null status counts as off. Case is
        // ignored, so "On" and "ON" both count as on.
        return String.valueOf(status).equalsIgnoreCase("on");
    }
}
