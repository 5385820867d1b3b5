/*
 * Holds one alarm, reminder or timer record read from JSON and turns it into spoken Chinese
 * phrases. fromJsonStr and fromJSONArray build instances with one of two Gson configurations and
 * then copy several snake_case keys over by hand; toJSONArray serializes back through the shared
 * gson. The phrase methods join the recurrence and time text from circleTimeToSpeak with an event
 * phrase, a status word or a remaining-time phrase, and isExpired decides from status, dates and
 * an rrule-style CircleRule whether the record is past. Several phrase methods rewrite circleExtra
 * or event in place, so later calls and later serialization see the changed values.
 */
package com.xiaomi.ai.domain.alarm.provider.Utils;

import com.google.gson.Gson;
import com.xiaomi.ai.domain.alarm.base.ActionConsts;
import com.xiaomi.ai.domain.alarm.base.CircleRule;
import com.xiaomi.ai.domain.alarm.base.CronItem;
import com.xiaomi.ai.domain.alarm.base.SpeakTime;
import com.xiaomi.ai.domain.alarm.common.AlarmIntention;
import com.xiaomi.ai.domain.alarm.common.Circle;
import com.xiaomi.ai.domain.alarm.utils.GsonUtils;
import com.xiaomi.ai.domain.alarm.utils.TimeUtils;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mutable bean filled by Gson reflection and by the explicit key copies in fromJsonStr; no field
 * is validated on the way in.
 */
public class AivsAlarmItem {
    /**
     * Shared converter used for every serialization and for parsing when circle_extra or
     * update_datetime is non-empty; rawGson covers the other parses and toString.
     */
    private static final Gson gson = GsonUtils.gson();
    private static final Logger LOGGER = LoggerFactory.getLogger(AivsAlarmItem.class);

    //内部状态 用来计算剩余时间

    private long offsetRemained;// 单位毫秒

    /**
     * getIntActionType maps the names alarm, reminder and timer to these codes and returns -1 for
     * anything else.
     */
    private int type;  // 0是闹钟，1是提醒，2是倒计时

    private String id;   //闹铃id

    private String deviceId;              //设备id

    private String datetime;   //闹钟时间

    private String reminder;    //闹钟事件

    private String reminderAudio;

    /**
     * isOnceCircle treats null or any casing of "once" as one-shot, while the weekday rewrite
     * tests for the exact string "WEEKLY".
     */
    private String circle;     //循环类型，例如 once、WEEKLY

    /**
     * A single digit paired with circle WEEKLY is rewritten into a cron expression the first time
     * a phrase method runs, and it stays rewritten.
     */
    private String circleExtra;  //循环设置的具体值，可为星期几或 cron 表达式

    /**
     * When non-empty this takes precedence over circle and circleExtra in circleTimeToSpeak and
     * isExpired; an incomplete rule is completed with the parsed datetime.
     */
    private String circleRule; // 循环规则的rrule

    private String updateDatetime; //修改时间

    private String disableDatetime; //停用时间

    //on   off  suspend
    private String status;     //闹钟时间的状态   on 启用状态   off  停用状态 suspend

    /**
     * Boxed so a missing value stays null; isAllDay reads null as false.
     */
    private Boolean allDay;

    private String endDatetime; // 日程的结束时间

    /**
     * For items that are not one-shot, isExpired treats reaching this time as expiry before it
     * looks at any rule.
     */
    private String cycleEndDatetime;

    /**
     * Used only when datetime does not parse; the pattern in circleTimeToSpeak accepts one or two
     * digits per part, e.g. "+1:5:0".
     */
    private String offset;                //倒计时偏移，格式为 +时:分:秒

    private String eventLocation;

    private String ringtone;

    private int volume;

    /**
     * Any value above zero counts as repeat ringing in isRepeatRinging, which selects the action
     * phrase in toSpeak.
     */
    private int repeatRinging;

    /**
     * toSpeakMiaiReminder can overwrite this field with an anniversary phrase, which then persists
     * in the object.
     */
    private String event;  // 事件名称


    public String getCircleExtra() {
        return circleExtra;
    }

    public void setCircleExtra(String circleExtra) {
        this.circleExtra = circleExtra;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * The string is parsed twice, once into a JSONObject to inspect keys and once by Gson into the
     * bean. Afterwards the keys offset_remained, circle_rule, all_day, end_datetime,
     * cycle_end_datetime and event_location overwrite whatever Gson set, while absent keys leave
     * Gson's values in place. getLong and getBoolean convert the raw JSON values, so a non-numeric
     * offset_remained or a non-boolean all_day fails the whole call.
     */
    public static AivsAlarmItem fromJsonStr(String str) {
        LOGGER.debug("alarmJsonStr:" + str);
        JSONObject jsonObject = JSONObject.fromObject(str);
        AivsAlarmItem aivsAlarmItem;
        // The shared gson is chosen when either circle_extra or update_datetime holds a non-empty
        // string; with both missing or empty the raw converter is used instead.
        if ((jsonObject.containsKey("circle_extra") && !jsonObject.getString("circle_extra").isEmpty()) ||
                (jsonObject.containsKey("update_datetime") && !jsonObject.getString("update_datetime").isEmpty())) {
            aivsAlarmItem = gson.fromJson(str, AivsAlarmItem.class);
        } else {
            aivsAlarmItem = GsonUtils.rawGson().fromJson(str, AivsAlarmItem.class);
        }
        if (jsonObject.containsKey("offset_remained")) {
            aivsAlarmItem.setOffsetRemained(jsonObject.getLong("offset_remained"));
        }
        if (jsonObject.containsKey("circle_rule")) {
            aivsAlarmItem.setCircleRule(jsonObject.getString("circle_rule"));
        }
        if (jsonObject.containsKey("all_day")) {
            aivsAlarmItem.setAllDay(jsonObject.getBoolean("all_day"));
        }
        if (jsonObject.containsKey("end_datetime")) {
            aivsAlarmItem.setEndDatetime(jsonObject.getString("end_datetime"));
        }
        if (jsonObject.containsKey("cycle_end_datetime")) {
            aivsAlarmItem.setCycleEndDatetime(jsonObject.getString("cycle_end_datetime"));
        }
        if (jsonObject.containsKey("event_location")) {
            aivsAlarmItem.setEventLocation(jsonObject.getString("event_location"));
        }
        return aivsAlarmItem;
    }

    /**
     * Each item is written to a JSON string by gson and re-parsed into a JSONObject, so the output
     * keys follow gson's naming; the list must not be null, since the for-each loop dereferences
     * it.
     */
    public static JSONArray toJSONArray(List<AivsAlarmItem> list) {
        JSONArray alarmJsonArray = new JSONArray();
        for (AivsAlarmItem item : list) {

            alarmJsonArray.add(JSONObject.fromObject(gson.toJson(item)));
        }
        return alarmJsonArray;
    }

    /**
     * Builds the "when" part of a phrase. An unparseable datetime falls back to the countdown
     * offset; otherwise a circle rule wins, then a plain circle without extra, then a cron
     * expression taken from circleExtra. For example, offset "+1:05:00" with no datetime gives
     * "1小时5分钟"; zero parts are skipped, so "+0:00:00" gives an empty string.
     */
    public String circleTimeToSpeak(String timeZone, Long time) {
        StringBuilder circleTimeStr = new StringBuilder();

        DateTime dateTime = TimeUtils.getDateTime(getDatetime());
        if (dateTime == null) {
            // String.valueOf turns a null offset into "null", which fails the pattern, so the
            // method returns an empty string rather than throwing.
            if (String.valueOf(getOffset()).matches("\\+[0-9]?[0-9]:[0-9]?[0-9]:[0-9]?[0-9]")) {
                String[] times = getOffset().split(":");
                int time_h = Integer.parseInt(times[0].replace("+", ""));
                int time_m = Integer.parseInt(times[1]);
                int time_s = Integer.parseInt(times[2]);
                if (time_h > 0) {
                    circleTimeStr.append(time_h);
                    circleTimeStr.append("小时");
                }
                if (time_m > 0) {
                    circleTimeStr.append(time_m);
                    circleTimeStr.append("分钟");
                }
                if (time_s > 0) {
                    circleTimeStr.append(time_s);
                    circleTimeStr.append("秒");
                }
                return circleTimeStr.toString();
            }
            return "";
        }
        String circle = getCircle();
        SpeakTime speakTime = new SpeakTime(dateTime.getMillis(), timeZone, time);
        // A rule string takes over completely: its own phrase plus the day form of the time, with
        // circle and circleExtra ignored.
        if (isSetCircleRule()) {
            CircleRule circleRule = CircleRule.incomplete(this.circleRule) ?
                    new CircleRule(this.circleRule, dateTime) : new CircleRule(this.circleRule);
            circleTimeStr.append(circleRule.toSpeak());
            circleTimeStr.append(speakTime.toSpeakDay(false));
            return circleTimeStr.toString();
        }
        // Looked up before the circleExtra check, so the circle must resolve through
        // Circle.getCircle even when the cron branch is taken.
        String circleToSpeak = Circle.getCircle(circle).getToSpeak();
        if (StringUtils.isEmpty(getCircleExtra())) {
            circleTimeStr.append(circleToSpeak);
            // One-shot items use the full speakTime.toSpeak form, recurring circles the toSpeakDay
            // form.
            if (Circle.isOnceCircle(circle)) {
                circleTimeStr.append(speakTime.toSpeak(false));
            } else {
                circleTimeStr.append(speakTime.toSpeakDay(false));
            }
        } else {
            // The pattern matches exactly one character from 0 to 9. For datetime 07:30:00 and
            // circleExtra "3" the field becomes "0 30 7 ? * 3 *", so later calls see a cron string
            // and skip this rewrite.
            if (getCircleExtra().matches("[0-9]") && "WEEKLY".equals(getCircle())) {
                setCircleExtra(dateTime.getSecondOfMinute() + " " + dateTime.getMinuteOfHour() + " " + dateTime.getHourOfDay() + " ? * " + getCircleExtra() + " *");
            }
            CronItem cronItem = new CronItem(getCircleExtra());
            circleTimeStr.append(cronItem.getTimeToSpeak(time, timeZone));
        }
        return circleTimeStr.toString();

    }

    /**
     * Gives only the recurrence words, with no time of day, and returns an empty string when
     * Circle.isCycleCircle rejects the circle. It performs the same in-place weekday rewrite as
     * circleTimeToSpeak before asking the cron item for its day phrase.
     */
    public String circleToSpeak() {
        StringBuilder circleStr = new StringBuilder();
        if (Circle.isCycleCircle(circle)) {
            String circleToSpeak = Circle.getCircle(circle).getToSpeak();
            if (StringUtils.isNotEmpty(circleExtra)) {
                if (getCircleExtra().matches("[0-9]") && "WEEKLY".equals(getCircle())) {
                    DateTime dateTime = TimeUtils.getDateTime(getDatetime());
                    setCircleExtra(dateTime.getSecondOfMinute() + " " + dateTime.getMinuteOfHour() + " " + dateTime.getHourOfDay() + " ? * " + getCircleExtra() + " *");
                }
                CronItem cronItem = new CronItem(getCircleExtra());
                circleStr.append(cronItem.getDayToSpeak());
            } else {
                circleStr.append(circleToSpeak);
            }
        }
        return circleStr.toString();
    }

    /**
     * Joins the time phrase and the raw event with no separator between them; the debug log dumps
     * the whole item through gson.
     */
    public String conditionToSpeak(String timeZone, Long time) {
        StringBuilder toSpeak = new StringBuilder();
        String circleTimeToSpeak = circleTimeToSpeak(timeZone, time);
        String eventToSpeak = eventToSpeakSimple();
        toSpeak.append(circleTimeToSpeak);
        toSpeak.append(eventToSpeak);
        LOGGER.debug("ConditionToSpeak:" + toSpeak.toString() + "\n" + gson.toJson(this));
        return toSpeak.toString();
    }
    
    /**
     * Same join as conditionToSpeak, but placeholder events such as "闹钟" are dropped by
     * eventToSpeakMiaiReminder.
     */
    public String conditionToSpeakMiaiReminder(String timeZone, Long time) {
        StringBuilder toSpeak = new StringBuilder();
        String circleTimeToSpeak = circleTimeToSpeak(timeZone, time);
        String eventToSpeak = eventToSpeakMiaiReminder();
        toSpeak.append(circleTimeToSpeak);
        toSpeak.append(eventToSpeak);
        LOGGER.debug("ConditionToSpeak:" + toSpeak.toString() + "\n" + gson.toJson(this));
        return toSpeak.toString();
    }

    /**
     * Adds the "提醒你" prefix only for a non-empty event, so null and "" both give an empty string;
     * eventToSpeakSimple returns the event unchanged instead.
     */
    public String eventToSpeak() {
        StringBuilder eventToSpeak = new StringBuilder();
        if (event != null && !event.isEmpty()) {
            eventToSpeak.append("提醒你").append(event);
        }
        return eventToSpeak.toString();
    }

    public String eventToSpeakSimple() {
        if (event == null) {
            return "";
        }
        return event;
    }
    
    public String eventToSpeakSoundbox() {
        if (event == null) {
            return "";
        }
        return event;
    }

    public String eventToSpeakMiaiReminder() {
        //事件为空、"空"、"闹钟"或"倒计时"时不播报
        if (event == null || event.matches("空|闹钟|倒计时")) {
            return "";
        }
        return event;
    }

    /**
     * Passes the raw circle string and circleExtra to TimeUtils.selectNearestDateTime, while
     * leftTimeToSpeak passes the normalized name from Circle.getCircle.
     */
    public DateTime getNearestDatetime(Long time, String timeZone) {
        return TimeUtils.selectNearestDateTime(TimeUtils.getDateTime(getDatetime()),
                getCircle(),
                getCircleExtra(),
                time,
                timeZone, true);
    }

    /**
     * Both instants are cut to the start of their day and divided by TimeUtils.DAY, so the
     * difference counts calendar days. Within two days either way a relative word is returned;
     * otherwise the week test applies. Example: a current day-of-week value of 1 puts thisWeek 6
     * days ahead, so a target 3 days out gets a bare weekday name and one 8 days out gets "下" plus
     * the weekday.
     */
    public String getNearestDayToSpeak(Long time, String timeZone) {
        LOGGER.debug("getNearestDayToSpeak: AivsAlarmItem :  " + toString());
        DateTime nearestDateTime = getNearestDatetime(time, timeZone).withTimeAtStartOfDay();
        DateTime currentDateTime = new DateTime(time, timeZone).withTimeAtStartOfDay();
        long daysBetweenDay = nearestDateTime.getMillis() / TimeUtils.DAY
                - currentDateTime.getMillis() / TimeUtils.DAY;
        LOGGER.debug("getNearestDayToSpeak: nearestDateTime" + nearestDateTime.toString());
        LOGGER.debug("getNearestDayToSpeak: currentDateTime" + currentDateTime.toString());
        // Past dates more than two days back get a full formatted date rather than a weekday.
        if (daysBetweenDay < -2) {
            return nearestDateTime.toString("YYYY年MM月dd日");
        } else if (daysBetweenDay == -2) {
            return "前天";
        } else if (daysBetweenDay == -1) {
            return "昨天";
        } else if (daysBetweenDay == 0) {
            return "今天";
        } else if (daysBetweenDay == 1) {
            return "明天";
        } else if (daysBetweenDay == 2) {
            return "后天";
        }
        // 本星期结束日期
        DateTime thisWeek = currentDateTime.plusDays(7 - currentDateTime.getDayOfWeek());
        // 下星期结束日期
        DateTime nextWeek = thisWeek.plusDays(7);
        //本星期
        if (nearestDateTime.getMillis() <= thisWeek.getMillis()) {
            return TimeUtils.weekDayToSpeak(nearestDateTime.getDayOfWeek());
        } else if (nearestDateTime.getMillis() <= nextWeek.getMillis()) {
            return "下" + TimeUtils.weekDayToSpeak(nearestDateTime.getDayOfWeek());
        }
        //其他时间
        return nearestDateTime.toString("YYYY年MM月dd日");
    }

    /**
     * 判断闹钟是不是过期了
     */
    public boolean isExpired(long systemTime, String timeZone, Boolean isIgnoreStatus) {
        try {
            boolean isExpired = false;
            DateTime systemDateTime = new DateTime(systemTime, timeZone);
            long systemTimeMillis = systemDateTime.getMillis();
            // Off items count as expired unless the caller asks to ignore status.
            if (!isIgnoreStatus && isOffStatus()) {
                return true;
            }
            // A one-shot item is expired once its datetime is strictly before now; none of the
            // later checks apply to it.
            if (isOnceCircle()) {
                DateTime dateTime = TimeUtils.getDateTime(getDatetime());
                return dateTime.getMillis() < systemTimeMillis;
            } else if (isSetCycleEndDatetime()) {
                DateTime dateTime = TimeUtils.getDateTime(cycleEndDatetime);
                if (dateTime != null && dateTime.getMillis() <= systemTimeMillis) {
                    return true;
                }
            }
            // Recurring items without a rule never expire unless the cycle end has already
            // matched.
            if (!isSetCircleRule()) {
                return false;
            }
            CircleRule circleRule = CircleRule.incomplete(this.circleRule) ?
                    new CircleRule(this.circleRule, TimeUtils.getDateTime(getDatetime())) : new CircleRule(this.circleRule);
            // An until-time at or before now ends the rule outright.
            if (StringUtils.isNotEmpty(circleRule.getUntilTime())) {
                DateTime untilTime = circleRule.getUntilTime(timeZone);
                if (untilTime != null && untilTime.getMillis() <= systemTimeMillis) {
                    return true;
                }
            }

            // The last-occurrence estimate starts from the end time or, failing that, one hour
            // after the start: datetime 08:00 with no end gives 09:00.
            DateTime baseTime = null;
            if (StringUtils.isNotEmpty(endDatetime)) {
                baseTime = TimeUtils.getDateTime(endDatetime);
            } else if (StringUtils.isNotEmpty(datetime)) {
                baseTime = TimeUtils.getDateTime(datetime).plusHours(1);
            }
            if (baseTime == null) {
                return false;
            }
            // A count of zero or less is an open-ended rule, which this estimate never treats as
            // expired.
            if (circleRule.getCount() <= 0) {
                return false;
            }
            DateTime dateTime = null;
            // The base is moved forward by interval times count units: weekly with interval 2 and
            // count 3 adds 6 weeks. An unknown frequency leaves dateTime null and falls through to
            // false.
            switch (circleRule.getFreq()) {
                case "daily":
                    dateTime = baseTime.plusDays(circleRule.getInterval() * circleRule.getCount());
                    break;
                case "weekly":
                    dateTime = baseTime.plusWeeks(circleRule.getInterval() * circleRule.getCount());
                    break;
                case "monthly":
                    dateTime = baseTime.plusMonths(circleRule.getInterval() * circleRule.getCount());
                    break;
                case "yearly":
                    dateTime = baseTime.plusYears(circleRule.getInterval() * circleRule.getCount());
                    break;
                default:
                    break;
            }
            if (dateTime != null) {
                // Only the last listed month is used: BYMONTH "1,6" moves the estimate to month 6
                // of the same year.
                if (circleRule.isSetByMonth()) {
                    String byMonth = circleRule.getByMonth();
                    String[] byMonths = byMonth.split(",");
                    int lastByMonth = Integer.parseInt(byMonths[byMonths.length - 1]);
                    dateTime = dateTime.withMonthOfYear(lastByMonth);
                }
                // The last listed day is clamped to the month's length, so "31" in a 30-day month
                // becomes 30; this branch decides the result before any BYDAY handling.
                if (circleRule.isSetByMonthDay()) {
                    String byMonthDay = circleRule.getByMonthDay();
                    String[] byMonthDays = byMonthDay.split(",");
                    int newDay = Integer.parseInt(byMonthDays[byMonthDays.length - 1]);
                    newDay = Math.min(dateTime.getMaxDayOfMonth(), newDay);
                    DateTime newestDateTime = new DateTime(
                            dateTime.getYear(), dateTime.getMonthOfYear(), newDay,
                            dateTime.getHourOfDay(), dateTime.getMinuteOfHour(), dateTime.getSecondOfMinute());
                    return newestDateTime.getMillis() <= systemTimeMillis;
                } else if (circleRule.isSetByDay()) {
                    String byDay = circleRule.getByDay();
                    String[] byDays = byDay.split(",");
                    // split drops trailing empty strings, so only a value made of commas alone
                    // reaches this guard.
                    if (byDays.length < 1) {
                        return dateTime.getMillis() <= systemTimeMillis;
                    }
                    String lastByDay = byDays[byDays.length - 1];
                    int today;
                    // A "-1" prefix means the last given weekday of the month. The variable month
                    // holds the day-of-week number of the month's last day. Example: last day
                    // value 3 and target 5 gives 3 < 5, so the date moves by 5 - 3 - 7 = -5 days
                    // to the previous value-5 day; target 2 moves back 1 day.
                    if (lastByDay.startsWith("-1")) {
                        int offsetDay = circleRule.getWeekNumber(lastByDay.substring(2));
                        dateTime = dateTime.withMaxDayOfMonth();
                        int month = dateTime.getDayOfWeek();
                        if (month < offsetDay) {
                            dateTime = dateTime.plusDays(offsetDay - month - 7);
                        } else {
                            dateTime = dateTime.plusDays(offsetDay - month);
                        }
                    } else if (lastByDay.length() == 3) {
                        int count = Integer.parseInt(lastByDay.substring(0, 1));
                        int offsetDay = circleRule.getWeekNumber(lastByDay.substring(1));
                        dateTime = dateTime.withDayOfMonth(1);
                        today = dateTime.getDayOfWeek();
                        if (today < offsetDay) {
                            dateTime = dateTime.plusDays(offsetDay - today).plusDays((count - 1) * 7);
                        } else {
                            dateTime = dateTime.plusDays(offsetDay - today).plusDays(count * 7);
                        }
                    } else {
                        // A plain weekday is stepped forward from the system time's day of week,
                        // not from dateTime's, by 1 to 7 days: current 4 and target 6 adds 2,
                        // current 6 and target 6 adds 7.
                        today = circleRule.getWeekNumber(lastByDay);
                        int currentDayOfWeek = systemDateTime.getDayOfWeek();
                        if (currentDayOfWeek < today) {
                            dateTime = dateTime.plusDays(today - currentDayOfWeek);
                        } else {
                            dateTime = dateTime.plusDays(today - currentDayOfWeek + 7);
                        }
                    }
                    return dateTime.getMillis() <= systemTimeMillis;
                } else {
                    return dateTime.getMillis() <= systemTimeMillis;
                }
            }
        } catch (Exception e) {
            LOGGER.error("isExpired error: ", e);

        }
        return false;
    }

    /**
     * 获取“距离响铃还有×××”
     */
    public String leftTimeToSpeak(String timeZone, long systemTime) {
        if (isOffStatus()) {
            return "";
        }
        try {
            // The alarm time is the next occurrence after systemTime, found from the stored
            // datetime parsed in the given zone.
            DateTime alarmTime = TimeUtils.selectNearestDateTime(DateTime.fromDateTimeString(getDatetime(), timeZone),
                    Circle.getCircle(getCircle()).getName(),
                    circleExtra,
                    systemTime,
                    timeZone, true);
            DateTime nowTime = new DateTime(systemTime, timeZone);
            // Each instant is cut to whole seconds before subtracting, so sub-second parts never
            // round the result up.
            long leftSeconds = alarmTime.getMillis() / 1000 - nowTime.getMillis() / 1000;
            long leftMinutes = leftSeconds / 60;
            long leftSecondsTrim = leftSeconds % 60;
            long leftHours = leftMinutes / 60;
            long leftMinutesTrim = leftMinutes % 60;
            // Despite its name this holds the leftover hours (0-23) after whole days are removed
            // from the total.
            long leftDays = leftHours % 24;
            int seconds;
            int hasBorrowDay = 0;
            int hasBorrowMonth = 0;
            long day;
            long month;
            long year;
            // A time of day earlier than now's means the last partial day does not count as a full
            // day, so one day is borrowed.
            if (alarmTime.getSecondOfDay() >= nowTime.getSecondOfDay()) {
                seconds = 0;
            } else {
                seconds = 1;
            }
            // When the alarm's day-of-month is not later than now's, the count wraps through the
            // current month's length and may borrow from the month count.
            if (alarmTime.getDayOfMonth() <= nowTime.getDayOfMonth()) {
                if (alarmTime.getDayOfMonth() == nowTime.getDayOfMonth()) {
                    if (seconds == 0) {
                        day = 0;
                    } else {
                        day = alarmTime.getDayOfMonth() + nowTime.getMaxDayOfMonth() - nowTime.getDayOfMonth() - 1;
                        hasBorrowDay = 1;
                    }
                } else {
                    day = alarmTime.getDayOfMonth() + nowTime.getMaxDayOfMonth() - nowTime.getDayOfMonth() - seconds;
                    hasBorrowDay = seconds == 0 ? 0 : 1;
                }
            } else {
                day = alarmTime.getDayOfMonth() - nowTime.getDayOfMonth() - seconds;
            }

            // When the alarm's month is not later than now's, the count wraps through 12 and one
            // year is borrowed.
            if (alarmTime.getMonthOfYear() <= nowTime.getMonthOfYear()) {
                if (alarmTime.getMonthOfYear() == nowTime.getMonthOfYear()) {
                    if (day <= alarmTime.getDayOfMonth()) {
                        month = 0;
                    } else {
                        hasBorrowMonth = 1;
                        month = 12 - nowTime.getMonthOfYear() + alarmTime.getMonthOfYear();
                    }
                } else {
                    hasBorrowMonth = 1;
                    month = 12 - nowTime.getMonthOfYear() + alarmTime.getMonthOfYear();
                }

            } else {
                month = alarmTime.getMonthOfYear() - nowTime.getMonthOfYear();
            }

            // A day borrowed earlier is taken off the month count only after the month branch has
            // chosen its value.
            month -= hasBorrowDay;
            year = alarmTime.getYear() - nowTime.getYear() - hasBorrowMonth;
            boolean hasYear = year > 0;
            boolean hasMonth = month > 0;
            boolean hasDay = day > 0;
            boolean hasHours = leftDays > 0;
            boolean hasMinutes = leftMinutesTrim > 0;
            boolean hasSeconds = leftSecondsTrim > 0;
            StringBuilder timer = new StringBuilder();
            // At most two calendar units are spoken, and "零" marks a skipped or short unit, e.g.
            // year 1, month 2, day 5 gives "1年2个月零5天".
            if (hasYear) {
                timer.append(numberLeftTimeToSpeak(year));
                timer.append("年");
                if (hasMonth) {
                    if (hasDay) {
                        if (day < 10) {
                            timer.append(numberLeftTimeToSpeak(month));
                            timer.append("个月");
                            timer.append("零");
                            timer.append(numberLeftTimeToSpeak(day));
                            timer.append("天");
                        } else {
                            timer.append("零");
                            timer.append(numberLeftTimeToSpeak(month));
                            timer.append("个月");
                            timer.append(numberLeftTimeToSpeak(day));
                            timer.append("天");
                        }
                    } else {
                        timer.append("零");
                        timer.append(numberLeftTimeToSpeak(month));
                        timer.append("个月");
                    }
                } else {
                    if (hasDay) {
                        timer.append("零");
                        timer.append(numberLeftTimeToSpeak(day));
                        timer.append("天");
                    }
                }
            } else if (hasMonth) {
                timer.append(numberLeftTimeToSpeak(month));
                timer.append("个月");
                if (hasDay) {
                    timer.append(day < 10 ? "零" : "");
                    timer.append(numberLeftTimeToSpeak(day));
                    timer.append("天");
                }
            } else if (hasDay) {
                timer.append(numberLeftTimeToSpeak(day));
                timer.append("天");
                if (hasHours) {
                    if (hasMinutes) {
                        timer.append(numberLeftTimeToSpeak(leftDays));
                        timer.append("小时");
                        timer.append(numberLeftTimeToSpeak(leftMinutesTrim));
                        timer.append("分钟");
                    } else {
                        timer.append(leftDays < 10 ? "零" : "");
                        timer.append(numberLeftTimeToSpeak(leftDays));
                        timer.append("小时");
                    }
                }
            } else if (hasHours) {
                timer.append(numberLeftTimeToSpeak(leftDays));
                timer.append("小时");
                if (hasMinutes) {
                    timer.append(numberLeftTimeToSpeak(leftMinutesTrim));
                    timer.append("分钟");
                }
            } else {
                if (hasMinutes) {
                    if (hasSeconds) {
                        timer.append(numberLeftTimeToSpeak(leftMinutesTrim));
                        timer.append("分");
                        timer.append(numberLeftTimeToSpeak(leftSecondsTrim));
                        timer.append("秒");
                    } else {
                        timer.append(numberLeftTimeToSpeak(leftMinutesTrim));
                        timer.append("分钟");
                    }
                } else {
                    if (hasSeconds) {
                        // Below one minute, any remainder under 15 seconds, including zero, is
                        // replaced by the imminent-ringing phrase.
                        if (leftSecondsTrim < 15) {
                            return "马上就要响铃啦";
                        } else {
                            timer.append(numberLeftTimeToSpeak(leftSecondsTrim));
                            timer.append("秒");
                        }
                    } else {
                        return "马上就要响铃啦";
                    }
                }
            }
            return "距离响铃还有" + timer.toString();
        } catch (Exception e) {
            LOGGER.error("left time to speak error:", e);
        }
        return "";
    }


    /**
     * Chinese uses "两" rather than "二" before a measure word such as 小时 or 个月; every other value
     * is written as Arabic digits.
     */
    private String numberLeftTimeToSpeak(long time) {
        if (2 == time) {
            return "两";
        } else {
            return String.valueOf(time);
        }
    }

    /**
     * isAddState is unboxed, so it must not be null; a status other than on, off or suspend, or a
     * null status, is spoken as unknown.
     */
    public String statusToSpeak(Boolean isAddState) {
        String state = isAddState ? "状态" : "";
        if (isOnStatus()) {
            return "开启" + state;
        } else if (isOffStatus()) {
            return "关闭" + state;
        } else if (isSuspendStatus()) {
            return "暂停" + state;
        } else {
            return "未知" + state;
        }
    }

    /**
     * "的" is inserted only when the time or event phrase is non-empty, so the action phrase never
     * starts with a bare particle.
     */
    public String toSpeak(String videoType, String timeZone, Long time) {
        StringBuilder toSpeak = new StringBuilder();
        String circleTimeToSpeak = circleTimeToSpeak(timeZone, time);
        String eventToSpeak = eventToSpeak();
        toSpeak.append(circleTimeToSpeak);
        toSpeak.append(eventToSpeak);
        if (StringUtils.isNotEmpty(circleTimeToSpeak) || StringUtils.isNotEmpty(eventToSpeak)) {
            toSpeak.append("的");
        }
        toSpeak.append(ActionConsts.toSpeak(videoType, isRepeatRinging()));
        LOGGER.debug("aivsAlarmItemToSpeak:" + toSpeak.toString() + "\n" + GsonUtils.gson().toJson(this));
        return toSpeak.toString();
    }

    /**
     * All-day one-shot items speak only the day, and an unparseable datetime leaves the time part
     * empty; all-day recurring items speak only the recurrence. Example: with isAddReminder true
     * and an intention that is neither portrait nor birthday, the result is the time text followed
     * by "纪念日的提醒".
     */
    public String toSpeakMiaiReminder(AlarmIntention info, boolean isAddReminder) {
        String timeZone = info.getTimeZoneId();
        Long time = info.getRelativeTimestamp();
        StringBuilder toSpeak = new StringBuilder();
        String circleTimeToSpeak = "";
        if (isAllDay()) {
            if (isOnceCircle()) {
                DateTime dateTime = TimeUtils.getDateTime(getDatetime());
                if(dateTime != null){
                    SpeakTime speakTime = new SpeakTime(dateTime.getMillis(), timeZone, time);
                    circleTimeToSpeak = speakTime.toSpeakOnlyDay();
                }
            } else {
                circleTimeToSpeak = circleToSpeak();
            }
        } else {
            circleTimeToSpeak = circleTimeToSpeak(timeZone, time);
        }
        toSpeak.append(circleTimeToSpeak);

        // The assignment overwrites the stored event, so this item keeps the anniversary wording
        // in later calls and in serialization.
        if (info.isNotPortraitIntention() && !info.isBirthDay()) {
            if (isAddReminder) {
                event = "纪念日";
            } else {
                event = "纪念日的提醒";
            }
        }
        toSpeak.append(eventToSpeakMiaiReminder());
        if (isAddReminder) {
            if (!toSpeak.toString().isEmpty()) {
                toSpeak.append("的");
            }
            toSpeak.append("提醒");
        }
        return toSpeak.toString();
    }

    @Override
    public String toString() {
        // Uses the raw converter, so this text can differ from what toJSONArray produces through
        // the shared gson.
        return "AivsAlarmItem" + GsonUtils.rawGson().toJson(this);
    }

    /**
     * On status measures from datetime to systemTime, suspend uses offsetRemained, and any other
     * status leaves -1, which gives an empty string. With isPad the answer is exact: 3725 seconds
     * gives "还有1小时2分钟5秒". Otherwise it is coarse: 3725 seconds gives "还有1小时2分钟左右", up to 10
     * seconds gives an ending phrase, and up to 59 seconds says under a minute.
     */
    public String uploadTimerLeftTimeToSpeak(Long systemTime, Boolean isPad) {
        long leftTimeS = -1;
        if (isOnStatus()) {
            //将毫秒数转为秒数
            DateTime dateTime = TimeUtils.getDateTime(datetime);
            if (dateTime == null) {
                return "";
            }
            leftTimeS = (dateTime.getMillis() - systemTime) / 1000;
        } else if (isSuspendStatus()) {
            leftTimeS = getOffsetRemained() / 1000;
        }

        // Also covers timers already past their end, whose difference is negative.
        if (leftTimeS <= 0) {
            return "";
        }

        if (isPad) {
            long sec = leftTimeS % 60;
            long minute = leftTimeS / 60;
            long hour = minute / 60;
            minute = minute % 60;
            StringBuilder leftTimeToSpeak = new StringBuilder("还有");
            if (hour > 0) {
                leftTimeToSpeak.append(hour).append("小时");
            }
            if (minute > 0) {
                leftTimeToSpeak.append(minute).append("分钟");
            }
            if (sec > 0) {
                leftTimeToSpeak.append(sec).append("秒");
            }
            return leftTimeToSpeak.toString();

        } else {
            if (leftTimeS <= 10) {
                return "马上就要结束啦";
            } else if (leftTimeS < 60) {
                return "还有不到1分钟了";
            }
            long minutes = leftTimeS / 60;
            long hour = minutes / 60;
            minutes = minutes % 60;
            StringBuilder leftTimeToSpeak = new StringBuilder("还有");
            if (hour > 0) {
                leftTimeToSpeak.append(hour).append("小时");
            }
            if (minutes > 0) {
                leftTimeToSpeak.append(minutes).append("分钟");
            }
            return leftTimeToSpeak.append("左右").toString();
        }
    }

    public String getUpdateDatetime() {
        return updateDatetime;
    }

    public void setUpdateDatetime(String updateDatetime) {
        this.updateDatetime = updateDatetime;
    }

    public Boolean getAllDay() {
        return allDay;
    }

    public void setAllDay(Boolean allDay) {
        this.allDay = allDay;
    }


    /**
     * String.valueOf makes a null argument "null", so null, unknown names and different casing all
     * yield -1.
     */
    public static int getIntActionType(String actionType) {
        int type = -1;
        switch (String.valueOf(actionType)) {
            case "alarm":
                type = 0;
                break;
            case "reminder":
                type = 1;
                break;
            case "timer":
                type = 2;
                break;
        }
        return type;
    }

    /**
     * A null or empty array yields an empty list; each element is taken back out as text and goes
     * through fromJsonStr, so the same Gson choice applies per element.
     */
    public static List<AivsAlarmItem> fromJSONArray(JSONArray array) {
        ArrayList<AivsAlarmItem> aivsAlarmItems = new ArrayList<>();
        if (array != null && array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                AivsAlarmItem aivsAlarmItem = AivsAlarmItem.fromJsonStr(array.getString(i));
                aivsAlarmItems.add(aivsAlarmItem);
            }
        }
        return aivsAlarmItems;
    }

    public long getOffsetRemained() {
        return this.offsetRemained;
    }

    public void setOffsetRemained(long offsetRemained) {
        this.offsetRemained = offsetRemained;
    }

    /**
     * Case-insensitive, and false for a null status.
     */
    public boolean isOnStatus() {
        return "on".equalsIgnoreCase(status);
    }

    public boolean isOffStatus() {
        return "off".equalsIgnoreCase(status);
    }

    public boolean isSuspendStatus() {
        return "suspend".equalsIgnoreCase(status);
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDatetime() {
        return this.datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCircle() {
        return this.circle;
    }

    public String getReminder() {
        return this.reminder;
    }

    public void setReminder(String reminder) {
        this.reminder = reminder;
    }

    public void setCircle(String circle) {
        this.circle = circle;
    }

    public String getDisableDatetime() {
        return disableDatetime;
    }

    public void setDisableDatetime(String disableDatetime) {
        this.disableDatetime = disableDatetime;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    /**
     * Collapses the boxed field so that null and false both read as not all-day.
     */
    public boolean isAllDay() {
        return allDay != null && allDay;
    }

    public String getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(String endDatetime) {
        this.endDatetime = endDatetime;
    }

    public boolean isSetEndDatetime() {
        return endDatetime != null && !endDatetime.isEmpty();
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEventLocation() {
        return eventLocation;
    }

    public void setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
    }

    public String getCircleRule() {
        return circleRule;
    }

    public void setCircleRule(String circleRule) {
        this.circleRule = circleRule;
    }

    public Boolean isSetCircleRule() {
        return circleRule != null && !circleRule.isEmpty();
    }

    /**
     * A missing circle counts as one-shot, which sends isExpired and toSpeakMiaiReminder down
     * their one-shot branches.
     */
    public Boolean isOnceCircle() {
        return circle == null || circle.equalsIgnoreCase("once");
    }

    public String getCycleEndDatetime() {
        return cycleEndDatetime;
    }

    public void setCycleEndDatetime(String cycleEndDatetime) {
        this.cycleEndDatetime = cycleEndDatetime;
    }

    public Boolean isSetCycleEndDatetime() {
        return StringUtils.isNotEmpty(cycleEndDatetime);
    }

    public String getRingtone() {
        return ringtone;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getRepeatRinging() {
        return repeatRinging;
    }

    public void setRepeatRinging(int repeatRinging) {
        this.repeatRinging = repeatRinging;
    }

    public Boolean isRepeatRinging() {
        return repeatRinging > 0;
    }


    /**
     * Builds the rule the same way as circleTimeToSpeak and isExpired, completing an incomplete
     * rule with the parsed datetime as its base.
     */
    public CircleRule buildCircleRule() {
        return CircleRule.incomplete(this.circleRule) ?
                new CircleRule(this.circleRule, TimeUtils.getDateTime(getDatetime())) : new CircleRule(this.circleRule);
    }

    /**
     * Single-item form of toJSONArray, with the same gson round trip.
     */
    public static JSONArray toJSONArray(AivsAlarmItem item) {
        JSONArray alarmJsonArray = new JSONArray();
        alarmJsonArray.add(JSONObject.fromObject(gson.toJson(item)));
        return alarmJsonArray;
    }

    public String getReminderAudio() {
        return reminderAudio;
    }

    public void setReminderAudio(String reminderAudio) {
        this.reminderAudio = reminderAudio;
    }
}
