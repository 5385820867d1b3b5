/*
 * Turns a recognised date-time, measured against a reference timestamp, into short Chinese phrases
 * for speaking back an alarm or reminder time. The main constructor fills the fields in order:
 * calendar parts from the spoken DateTime, then a signed day offset from the reference day, then a
 * period of day from the 24-hour hour, and then a 12-hour hour. The cached toSpeak* strings are
 * built last because they read those fields. The formatting methods share one pattern: an optional
 * day prefix chosen from minusDay and week or year bounds, followed by hour, minute and optional
 * second text.
 */
package com.xiaomi.ai.domain.alarm.base;

import com.xiaomi.ai.domain.alarm.common.Circle;
import com.xiaomi.ai.domain.alarm.recognizer.CircleRecognizer;
import com.xiaomi.ai.domain.alarm.utils.TimeUtils;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;

public class SpeakTime {

    /**
     * Moment being spoken, in milliseconds; it is taken from the DateTime, not from the
     * constructor's timestamp argument.
     */
    public long timestamp;
    /**
     * Reference moment that the day offset is measured from; it is the constructor's timestamp
     * argument.
     */
    public long relativeTimestamp;
    public String timeZoneId;
    /**
     * Signed whole days from the reference day to the spoken day: 0 is the same day, 1 the next
     * day, and -1 the day before.
     */
    public long minusDay;
    public int year;
    public int month;
    public int day;
    public int dayOfWeek;
    public boolean hasHour;
    public boolean hasMinute;
    public boolean hasSecond;
    /**
     * Holds a 12-hour value after construction, so 15 becomes 3, while 0 and 12 stay as they are;
     * periodType keeps the morning or afternoon distinction.
     */
    public int hour;
    public int minute;
    public int second;
    public DateTime dateTime;

    public String matchedToken;
    public String durationMatchedToken;
    public Circle circle = Circle.ONCE;
    public String circleExtra;
    public PeriodType periodType;
    /**
     * Cached outputs filled at the end of the constructor, with seconds left out; no method shown
     * here refreshes them when public fields change later.
     */
    public String toSpeakPeriodTimeContent;
    public String toSpeakDateTimeContent;
    public String toSpeakCircleContent;
    /**
     * True only when the spoken day is within two days either side of the reference day.
     */
    public boolean isMinusDayValid;

    /**
     * Once-only alarm with an empty matched token and an empty circle extra.
     */
    public SpeakTime(final DateTime dateTime, Long timestamp, final String timeZoneId) {
        this(dateTime, Circle.ONCE, timestamp, timeZoneId);
    }

    public SpeakTime(final DateTime dateTime, final Circle circle, Long timestamp, final String timeZoneId) {
        this(dateTime, circle, "", timestamp, timeZoneId);
    }

    /**
     * The first argument is the spoken moment, converted to a DateTime in the given zone; the
     * third argument is the reference moment.
     */
    public SpeakTime(Long timestamp, final String timeZoneId, Long localstamp) {
        this(new DateTime(timestamp, timeZoneId), localstamp, timeZoneId);
    }

    public SpeakTime(final DateTime dateTime, final Circle circle, final String circleExtra, Long timestamp, final String timeZoneId) {
        // Unboxing the Long here throws NullPointerException when timestamp is null.
        this(dateTime, "", circle, circleExtra, timestamp.longValue(), timeZoneId);
    }

    public SpeakTime(final DateTime dateTime, final String matchedToken, final Circle circle, final String circleExtra, long timestamp, final String timeZoneId) {
        this.dateTime = dateTime;
        this.timestamp = dateTime.getMillis();
        this.relativeTimestamp = timestamp;
        this.timeZoneId = timeZoneId;
        // The reference day start is taken in timeZoneId; floorDiv on the next line rounds down,
        // so a spoken time one hour before that start gives -1 rather than 0.
        DateTime start = new DateTime(timestamp, timeZoneId);
        // Whole days between the spoken time and the start of the reference day
        this.minusDay = Math.floorDiv(dateTime.getMillis() - start.withTimeAtStartOfDay().getMillis(), TimeUtils.DAY);
        this.isMinusDayValid = Math.abs(this.minusDay) <= 2L;
        this.year = dateTime.getYear();
        this.month = dateTime.getMonthOfYear();
        this.day = dateTime.getDayOfMonth();
        this.dayOfWeek = dateTime.getDayOfWeek();
        this.circle = circle;
        this.circleExtra = circleExtra;
        this.hour = dateTime.getHourOfDay();
        // Period must come from the 24-hour value before the reduction below: 15:00 gives PM here
        // and hour 3 afterwards, while 12:xx stays 12 with NOON.
        this.periodType = this.getPeriodType(this.hour);
        if (this.hour > 12) {
            this.hour += -12;
        }

        // Midnight gives hour 0, so hasHour is false; in the same way a zero minute or second
        // clears its flag.
        this.hasHour = this.hour > 0;
        this.minute = dateTime.getMinuteOfHour();
        this.hasMinute = this.minute > 0;
        this.second = dateTime.getSecondOfMinute();
        this.hasSecond = this.second > 0;
        this.matchedToken = matchedToken;
        // Removes every 后, 之后 or 以后, so 十分钟之后 becomes 十分钟; a null matchedToken throws here.
        this.durationMatchedToken = matchedToken.replaceAll("[之以]?后", "");
        // These three run last because they read periodType, hour, minute, second, minusDay,
        // circle and circleExtra, all set above.
        this.toSpeakPeriodTimeContent = this.toSpeakTimeWithPeriod(false);
        this.toSpeakDateTimeContent = this.toSpeakDateTime(false);
        this.toSpeakCircleContent = this.circleToSpeak();
    }

    /**
     * Fixed phrases cover daily, workday, holiday, weekend and Monday-to-Friday repeats. Weekly,
     * monthly and yearly ask CircleRecognizer to phrase circleExtra using the lowercased circle
     * name, and weekly is prefixed with 每. Any other circle, including ONCE, gives an empty
     * string.
     */
    public String circleToSpeak() {
        switch(this.circle) {
        case EVERYDAY:
            return "每天";
        case WORKDAY:
            return "每个工作日";
        case HOLIDAY:
            return "每个节假日";
        case WEEKEND:
            return "每个周末";
        case MONTOFRI:
            return "每周一到周五";
        case EVERYWEEK:
            return "每" + CircleRecognizer.circleExtraToSpeak(this.circle.getName().toLowerCase(), this.circleExtra);
        case MONTHLY:
        case YEARLY:
            return CircleRecognizer.circleExtraToSpeak(this.circle.getName().toLowerCase(), this.circleExtra);
        default:
            return "";
        }
    }

    /**
     * Returns an empty string for ONCE; for a repeating alarm it returns the period-and-time text
     * from toSpeakDay, with isAdd deciding whether seconds are added. The result carries no day
     * prefix.
     */
    public String circleToSpeak(boolean isAdd) {
        StringBuilder format = new StringBuilder();
        if (this.circle == Circle.ONCE) {
            return format.toString();
        } else {
            format.append(this.toSpeakDay(isAdd));
            return format.toString();
        }
    }

    /**
     * Buckets a 24-hour hour: 0–5 DAWN, 6–11 AM, 12 NOON, 13–17 PM, 18–23 EVENING. Values outside
     * 0–23 also fall to EVENING.
     */
    public PeriodType getPeriodType(int hour) {
        if (hour >= 0 && hour <= 5) {
            return PeriodType.DAWN;
        } else if (hour > 5 && hour <= 11) {
            return PeriodType.AM;
        } else if (hour == 12) {
            return PeriodType.NOON;
        } else if (hour > 12 && hour < 18) {
            return PeriodType.PM;
        } else {
            return PeriodType.EVENING;
        }
    }

    /**
     * Full phrase, including seconds when they are nonzero.
     */
    public String toSpeak() {
        return this.toSpeak(true);
    }

    /**
     * Prefixes future days only: 1 gives 明天, 2 gives 后天, and 3 or more is placed against week and
     * year bounds from DateTime's static helpers, which take no input from this object. Today and
     * past days get no prefix. Example: five days ahead, still within the current week, gives 本
     * plus the weekday, then the period-and-time text.
     */
    public String toSpeakDateTime(boolean addSecondIfExist) {
        StringBuilder format = new StringBuilder();
        if (this.minusDay > 0L) {
            if (this.minusDay == 1L) {
                format.append("明天");
            } else if (this.minusDay == 2L) {
                format.append("后天");
            } else {
                DateTime thisWeekDateTime = DateTime.getStartOfWeek();
                DateTime thisYearDateTime = DateTime.getStartOfYear();
                // Bounds are checked in order: before the end of this week, then before the end of
                // next week, then within 365 days of the year start, else the full year-month-day
                // form.
                if (this.timestamp < thisWeekDateTime.plusDays(7).getMillis()) {
                    format.append("本");
                    format.append(TimeUtils.weekDayToSpeak(this.dateTime));
                } else if (this.timestamp < thisWeekDateTime.plusDays(14).getMillis()) {
                    format.append("下");
                    format.append(TimeUtils.weekDayToSpeak(this.dateTime));
                } else if (this.timestamp < thisYearDateTime.plusDays(365).getMillis()) {
                    format.append((long)this.month);
                    format.append("月");
                    format.append((long)this.day);
                    format.append("日");
                } else {
                    format.append((long)this.year);
                    format.append("年");
                    format.append((long)this.month);
                    format.append("月");
                    format.append((long)this.day);
                    format.append("日");
                }
            }
        }

        format.append(this.toSpeakTimeWithPeriod(addSecondIfExist));
        return format.toString();
    }

    /**
     * Appends the period name, the hour and 点, then 半 for minute 30 or the minute with 分 for any
     * other nonzero minute. Seconds with 秒 are added only when requested and nonzero. Example:
     * 7:05:09 with seconds gives the period name followed by 7点5分9秒.
     */
    public String toSpeakDay(boolean addSecondIfExist) {
        StringBuilder sb = new StringBuilder();
        sb.append(this.periodType.getName());
        if (this.hour > 12) {
            this.hour += -12;
        }

        sb.append((long)this.hour);
        sb.append("点");
        if (this.minute != 0) {
            if (this.minute == 30) {
                sb.append("半");
            } else {
                sb.append((long)this.minute);
                sb.append("分");
            }
        }

        if (addSecondIfExist && this.second != 0) {
            sb.append((long)this.second);
            sb.append("秒");
        }

        return sb.toString();
    }

    /**
     * Gives the same hour, minute and second text as toSpeakDay, without the period name; an hour
     * above 12 is converted only in the output, and the field is left unchanged.
     */
    public String toSpeakHourMinuteSecondExceptDuration(boolean addSecondIfExist) {
        StringBuilder sb = new StringBuilder();
        if (this.hour > 12) {
            sb.append((long)(this.hour - 12));
        } else {
            sb.append((long)this.hour);
        }

        sb.append("点");
        if (this.minute != 0) {
            if (this.minute == 30) {
                sb.append("半");
            } else {
                sb.append((long)this.minute);
                sb.append("分");
            }
        }

        if (addSecondIfExist && this.second != 0) {
            sb.append((long)this.second);
            sb.append("秒");
        }

        return sb.toString();
    }

    /**
     * Day text alone, covering past days too: 0 gives 今天, -1 gives 昨天, -2 gives 前天, and future
     * days follow the same rules as toSpeakDateTime.
     */
    public String toSpeakOnlyDay() {
        StringBuilder format = new StringBuilder();
        if (this.minusDay > 0L) {
            if (this.minusDay == 1L) {
                format.append("明天");
            } else if (this.minusDay == 2L) {
                format.append("后天");
            } else {
                DateTime thisWeekDateTime = DateTime.getStartOfWeek();
                DateTime thisYearDateTime = DateTime.getStartOfYear();
                if (this.timestamp < thisWeekDateTime.plusDays(7).getMillis()) {
                    format.append("本");
                    format.append(TimeUtils.weekDayToSpeak(this.dateTime));
                } else if (this.timestamp < thisWeekDateTime.plusDays(14).getMillis()) {
                    format.append("下");
                    format.append(TimeUtils.weekDayToSpeak(this.dateTime));
                } else if (this.timestamp < thisYearDateTime.plusDays(365).getMillis()) {
                    format.append((long)this.month);
                    format.append("月");
                    format.append((long)this.day);
                    format.append("日");
                } else {
                    format.append((long)this.year);
                    format.append("年");
                    format.append((long)this.month);
                    format.append("月");
                    format.append((long)this.day);
                    format.append("日");
                }
            }
        } else if (this.minusDay == 0L) {
            format.append("今天");
        } else if (this.minusDay == -1L) {
            format.append("昨天");
        } else if (this.minusDay == -2L) {
            format.append("前天");
        } else {
            // Older past days: before the start of this year gives year-month-day, before the
            // start of last week gives month-day, within last week gives 上 plus the weekday, and
            // otherwise 本 plus the weekday.
            DateTime thisWeekDateTime = DateTime.getStartOfWeek();
            DateTime thisYearDateTime = DateTime.getStartOfYear();
            if (this.timestamp < thisYearDateTime.getMillis()) {
                format.append((long)this.year);
                format.append("年");
                format.append((long)this.month);
                format.append("月");
                format.append((long)this.day);
                format.append("日");
            } else if (this.timestamp < thisWeekDateTime.plusDays(-7).getMillis()) {
                format.append((long)this.month);
                format.append("月");
                format.append((long)this.day);
                format.append("日");
            } else if (this.timestamp < thisWeekDateTime.getMillis()) {
                format.append("上");
                format.append(TimeUtils.weekDayToSpeak(this.dateTime));
            } else {
                format.append("本");
                format.append(TimeUtils.weekDayToSpeak(this.dateTime));
            }
        }

        return format.toString();
    }

    /**
     * Time text with no period and no day; its output is identical to
     * toSpeakHourMinuteSecondExceptDuration.
     */
    public String toSpeakOnlyTime(boolean addSecondIfExist) {
        StringBuilder sb = new StringBuilder();
        if (this.hour > 12) {
            sb.append((long)(this.hour - 12));
        } else {
            sb.append((long)this.hour);
        }

        sb.append("点");
        if (this.minute != 0) {
            if (this.minute == 30) {
                sb.append("半");
            } else {
                sb.append((long)this.minute);
                sb.append("分");
            }
        }

        if (addSecondIfExist && this.second != 0) {
            sb.append((long)this.second);
            sb.append("秒");
        }

        return sb.toString();
    }

    /**
     * Produces the same text as toSpeakDay; the constructor caches its seconds-free result in
     * toSpeakPeriodTimeContent.
     */
    public String toSpeakTimeWithPeriod(boolean addSecondIfExist) {
        StringBuilder sb = new StringBuilder();
        sb.append(this.periodType.getName());
        if (this.hour > 12) {
            this.hour += -12;
        }

        sb.append((long)this.hour);
        sb.append("点");
        if (this.minute != 0) {
            if (this.minute == 30) {
                sb.append("半");
            } else {
                sb.append((long)this.minute);
                sb.append("分");
            }
        }

        if (addSecondIfExist && this.second != 0) {
            sb.append((long)this.second);
            sb.append("秒");
        }

        return sb.toString();
    }

    /**
     * Uses the future-only day prefix of toSpeakDateTime but appends the time through toSpeakDay,
     * so today and past days read as the time alone. Example: minusDay 1 at 08:30 gives 明天, then
     * the period name, then 8点半.
     */
    public String toSpeak(boolean addSecondIfExist) {
        StringBuilder format = new StringBuilder();
        if (this.minusDay > 0L) {
            if (this.minusDay == 1L) {
                format.append("明天");
            } else if (this.minusDay == 2L) {
                format.append("后天");
            } else {
                DateTime thisWeekDateTime = DateTime.getStartOfWeek();
                DateTime thisYearDateTime = DateTime.getStartOfYear();
                if (this.timestamp < thisWeekDateTime.plusDays(7).getMillis()) {
                    format.append("本");
                    format.append(TimeUtils.weekDayToSpeak(this.dateTime));
                } else if (this.timestamp < thisWeekDateTime.plusDays(14).getMillis()) {
                    format.append("下");
                    format.append(TimeUtils.weekDayToSpeak(this.dateTime));
                } else if (this.timestamp < thisYearDateTime.plusDays(365).getMillis()) {
                    format.append((long)this.month);
                    format.append("月");
                    format.append((long)this.day);
                    format.append("日");
                } else {
                    format.append((long)this.year);
                    format.append("年");
                    format.append((long)this.month);
                    format.append("月");
                    format.append((long)this.day);
                    format.append("日");
                }
            }
        }

        format.append(this.toSpeakDay(addSecondIfExist));
        return format.toString();
    }
}
