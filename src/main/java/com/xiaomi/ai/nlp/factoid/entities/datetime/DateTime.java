/*
 * Wraps a java.util.Calendar whose week starts on Monday and offers a value-style API: each plus
 * and with method clones the calendar, changes fields on the clone and wraps it in a new DateTime,
 * so the receiver is never changed. Static helpers parse "yyyy-MM-dd" or "yyyy-MM-dd'T'HH:mm:ss"
 * text into instances and fall back to the current moment on empty or unparsable input. Other
 * helpers fill a DateTimeModel with formatted strings for a DateType, give the hour span of a part
 * of the day, and map spoken years and 12-hour clock values to full numbers. Months are numbered 1
 * to 12 and weekdays run from 1 (Monday) to 7 (Sunday), unlike Calendar's own numbering.
 */
package com.xiaomi.ai.nlp.factoid.entities.datetime;

import com.xiaomi.ai.nlp.factoid.utils.Pair;
import com.xiaomi.ai.nlp.factoid.utils.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * DateTime like joda-time
 *
 */
public class DateTime {
    /**
     * The quoted 'T' is a literal separator; parseDate picks this pattern whenever the input
     * contains a "T".
     */
    public static final String DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    public static final String DEFAULT_FORMAT = DATETIME_FORMAT;
    /**
     * Accepts only ASCII digits and Chinese numeral characters, so isConcreteYear rejects any year
     * text that contains other characters.
     */
    private static final Pattern concreteYearPattern = Pattern.compile("^[0-9零一二两三四五六七八九千]+$");
    /**
     * Each instance normally owns its calendar, but the Calendar constructor keeps the caller's
     * object, so later changes to that object show through here.
     */
    private Calendar calendar;

    /**
     * Starts at the current moment in the JVM default time zone.
     */
    public DateTime() {
        super();
        this.calendar = Calendar.getInstance();
        this.calendar.setFirstDayOfWeek(Calendar.MONDAY);
    }

    public DateTime(final TimeZone timeZone) {
        if (timeZone == null) {
            this.calendar = Calendar.getInstance();
        } else {
            this.calendar = Calendar.getInstance(timeZone);
        }
        this.calendar.setFirstDayOfWeek(Calendar.MONDAY);
    }

    /**
     * Does not copy: the caller's calendar is adopted and its first day of the week is set to
     * Monday in place.
     */
    public DateTime(final Calendar aCalendar) {
        this.calendar = aCalendar;
        this.calendar.setFirstDayOfWeek(Calendar.MONDAY);
    }

    /**
     * Clones the other instance's calendar, so the two never share state.
     */
    public DateTime(final DateTime dateTime) {
        this.calendar = (Calendar) dateTime.calendar.clone();
        this.calendar.setFirstDayOfWeek(Calendar.MONDAY);
    }

    public DateTime(final int year, final int month, final int day, final int hour, final int minute, final int second) {
        this(year, month, day, hour, minute, second, null);
    }

    /**
     * Month is 1-based and is shifted to Calendar's 0-based month. Milliseconds are not reset and
     * keep the value of the current moment. Calendar is lenient by default, so an out-of-range
     * field rolls over: month 13 becomes January of the next year.
     */
    public DateTime(final int year, final int month, final int day, final int hour, final int minute, final int second, final TimeZone timeZone) {
        Calendar tmpcalendar = null;
        if (timeZone == null) {
            tmpcalendar = Calendar.getInstance();
        } else {
            tmpcalendar = Calendar.getInstance(timeZone);
        }
        tmpcalendar.set(Calendar.YEAR, year);
        tmpcalendar.set(Calendar.MONTH, month - 1);
        tmpcalendar.set(Calendar.DAY_OF_MONTH, day);
        tmpcalendar.set(Calendar.HOUR_OF_DAY, hour);
        tmpcalendar.set(Calendar.MINUTE, minute);
        tmpcalendar.set(Calendar.SECOND, second);
        this.calendar = tmpcalendar;
        this.calendar.setFirstDayOfWeek(Calendar.MONDAY);
    }

    public DateTime(final Date date) {
        this(date, null);
    }

    public DateTime(final Date date, final TimeZone timeZone) {
        if (timeZone == null) {
            this.calendar = Calendar.getInstance();
        } else {
            this.calendar = Calendar.getInstance(timeZone);
        }
        this.calendar.setTime(date);
        this.calendar.setFirstDayOfWeek(Calendar.MONDAY);
    }

    public DateTime(final long epochMilli) {
        this(epochMilli, (TimeZone) null);
    }

    /**
     * A time zone ID that TimeZone does not know resolves to GMT rather than failing.
     */
    public DateTime(final long epochMilli, final String timezone) {
        if (timezone == null) {
            this.calendar = Calendar.getInstance();
        } else {
            this.calendar = Calendar.getInstance(TimeZone.getTimeZone(timezone));
        }
        this.calendar.setTimeInMillis(epochMilli);
        this.calendar.setFirstDayOfWeek(Calendar.MONDAY);
    }

    public DateTime(final long epochMilli, final TimeZone timeZone) {
        if (timeZone == null) {
            this.calendar = Calendar.getInstance();
        } else {
            this.calendar = Calendar.getInstance(timeZone);
        }
        this.calendar.setTimeInMillis(epochMilli);
        this.calendar.setFirstDayOfWeek(Calendar.MONDAY);
    }

    /**
     * Parses in the JVM default time zone, and the result also carries that zone.
     */
    public static DateTime fromDateTimeString(final String datetime) throws ParseException {
        return fromDateTimeString(datetime, (TimeZone) null);

    }

    public static DateTime fromDateTimeString(final String datetime, final String timezoneStr) throws ParseException {
        TimeZone timezone = TimeZone.getTimeZone(timezoneStr);
        return new DateTime(parseDate(datetime, timezone), timezone);
    }

    /**
     * The same zone is used to read the text and is kept by the result; a null zone means the
     * default zone.
     */
    public static DateTime fromDateTimeString(final String datetime, final TimeZone timezone) throws ParseException {
        return new DateTime(parseDate(datetime, timezone), timezone);
    }

    /**
     * Builds the model for one result. A null startTime gives a model that holds only its type.
     * Every string is formatted in startTime's zone. DURATION needs a non-null endTime, since it
     * is copied. LUNARDATETIME and LUNAR reach the default branch and get only the type. For DATE,
     * a start of 08:30 on some day yields a value of just that day's "yyyy-MM-dd".
     */
    public static DateTimeModel getDateModel(final DateTime startTime, final DateTime endTime, final DateType type, final boolean isException) {
        DateTimeModel model = new DateTimeModel(type);

        if (startTime == null) {
            return model;
        }

        TimeZone timeZone = startTime.getTimeZone();

        switch (type) {
            case DATE:
                model.setValue(new DateTime(startTime).toString(DateType.DATE.getFormat(), timeZone));
                model.setGrain(GrainType.DATE);
                model.setSubType(TimeSubType.CONCRETE);
                break;
            case LUNARDATE:
                model.setValue(new DateTime(startTime).toString(DateType.LUNARDATE.getFormat(), timeZone));
                model.setGrain(GrainType.DATE);
                model.setSubType(TimeSubType.CONCRETE);
                break;
            case DATETIME:
                model.setValue(new DateTime(startTime).toString(DateType.DATETIME.getFormat(), timeZone));
                model.setGrain(GrainType.DATETIME);
                break;
            case DURATION:
                model.setStart(new DateTime(startTime).toString(DateType.DURATION.getFormat(), timeZone));
                model.setEnd(new DateTime(endTime).toString(DateType.DURATION.getFormat(), timeZone));
                break;
            default:
                break;
        }

        // Only a true flag is written, so the model's default of false stands otherwise.
        if (isException) {
            model.setExceptional(isException);
        }

        return model;
    }

    public static DateTimeModel getDateModel(final DateTime startTime, final DateTime endTime, final DateType type) {
        return getDateModel(startTime, endTime, type, false);
    }

    /**
     * Returns the start and end of a part of the day on the same date as dateTime. Neighbouring
     * spans share their boundary: MORNING ends at 08:00, which is where FORENOON begins. NIGHT
     * stops at 23:59:59, and any other DayType gets the EARLY_MORNING span. Milliseconds are taken
     * over from the input unchanged.
     */
    public static Pair<DateTime, DateTime> getPartOfDayDuration(DateTime dateTime, final DayType partOfDay) {
        DateTime small = null;
        DateTime big = null;
        switch (partOfDay) {
            case EARLY_MORNING:
                small = dateTime.withTime(0, 0, 0);
                big = dateTime.withTime(6, 0, 0);
                break;
            case MORNING:
                small = dateTime.withTime(6, 0, 0);
                big = dateTime.withTime(8, 0, 0);
                break;
            case FORENOON:
                small = dateTime.withTime(8, 0, 0);
                big = dateTime.withTime(11, 0, 0);
                break;
            case NOON:
                small = dateTime.withTime(11, 0, 0);
                big = dateTime.withTime(12, 0, 0);
                break;
            case AFTERNOON:
                small = dateTime.withTime(12, 0, 0);
                big = dateTime.withTime(17, 0, 0);
                break;
            case EVENING:
                small = dateTime.withTime(17, 0, 0);
                big = dateTime.withTime(18, 0, 0);
                break;
            case NIGHT:
                small = dateTime.withTime(18, 0, 0);
                big = dateTime.withTime(23, 59, 59);
                break;
            default:
                small = dateTime.withTime(0, 0, 0);
                big = dateTime.withTime(6, 0, 0);
        }
        return new Pair<>(small, big);
    }

    /**
     * Because parseDate swallows parse errors, empty or unreadable text yields the current time in
     * milliseconds.
     */
    public static long getMillis(final String datetime) throws ParseException {
        return getMillis(datetime, null);
    }

    public static long getMillis(final String datetime, final TimeZone timeZone) throws ParseException {
        return parseDate(datetime, timeZone).getTime();
    }

    public static DateTime getStartOfWeek() {
        return getStartOfWeek(null);
    }

    /**
     * Monday is day 1, so stepping back (dayOfWeek - 1) days lands on Monday: Thursday (4) goes
     * back 3 days and Sunday (7) goes back 6. The time is then set to 00:00:00.
     */
    public static DateTime getStartOfWeek(final TimeZone timeZone) {
        DateTime today = new DateTime(timeZone);
        int dayOfWeek = today.getDayOfWeek();
        DateTime monday = today.plusDays((dayOfWeek - 1) * -1);
        return monday.withTimeAtStartOfDay();
    }

    public static DateTime getStartOfYear() {
        return getStartOfYear(null);
    }

    /**
     * Day of year 40 steps back 39 days to day 1, then the time is moved to 00:00:00.
     */
    public static DateTime getStartOfYear(final TimeZone timeZone) {
        DateTime today = new DateTime(timeZone);
        int dayOfYear = today.getDayOfYear();
        DateTime monday = today.plusDays((dayOfYear - 1) * -1);
        return monday.withTimeAtStartOfDay();
    }

    /**
     * True only when the text holds just digits or Chinese numerals, the number is at least 10 or
     * its text starts with a zero character, the number is at most 3000 and it does not fall
     * between 101 and 999. So 2019 written "2019" passes, 5 written "5" fails, 5 written "05"
     * passes, and both 500 and 3001 fail.
     */
    public static boolean isConcreteYear(int year, String yearChinese) {
        if (!concreteYearPattern.matcher(yearChinese).matches()) {
            return false;
        }
        if (year >= 10 || yearChinese.startsWith("零") || yearChinese.startsWith("0")) {
            if (year <= 3000) {
                return year <= 100 || year >= 1000;

            }
            return false;

        }
        return false;

    }

    /**
     * Turns a 12-hour reading into a 24-hour hour for the spoken part of the day. For AFTERNOON
     * and EVENING, 3 becomes 15 and values above 12 are kept. For NOON only 0 to 2 are shifted, so
     * 1 becomes 13 and 12 stays 12. For NIGHT only 5 to 12 are shifted, so 8 becomes 20 while 1
     * stays 1. Any other part of the day leaves the hour as it is.
     */
    public static int normalizeHour(final DayType partOfDay, final int hourOfDay) {
        int hour = hourOfDay;
        switch (partOfDay) {

            case EVENING:
            case AFTERNOON:
                hour = hour > 12 ? hour : hour + 12;
                break;
            case NOON:
                hour = hour > 2 ? hour : hour + 12;
                break;
            case NIGHT:
                hour = (hour >= 5 && hour <= 12) ? hour + 12 : hour;
                break;
        }

        return hour;
    }

    /**
     * Widens short years: values under 20 go to the 2000s (18 becomes 2018), values from 20 to 99
     * go to the 1900s (95 becomes 1995), and larger values stay as they are.
     */
    public static int normalizeYear(final int yearInt) {

        int year = yearInt;
        if (year < 20) {
            year += 2000;
        } else if (year < 100) {
            year += 1900;
        }
        return year;
    }

    /**
     * Never throws, despite its signature. Empty text and any parse failure both give the current
     * moment. SimpleDateFormat is lenient and reads only as much of the text as the pattern needs,
     * so trailing characters are ignored.
     */
    private static Date parseDate(final String datetime, final TimeZone timeZone) throws ParseException {
        if (StringUtils.isNullOrEmpty(datetime)) {
            return new Date();
        }
        java.text.DateFormat df = null;

        if (datetime.contains("T")) {
            df = new java.text.SimpleDateFormat(DATETIME_FORMAT);
        } else {
            df = new java.text.SimpleDateFormat(DATE_FORMAT);
        }
        // Without a zone the formatter reads the text in the JVM default time zone.
        if (timeZone != null) {
            df.setTimeZone(timeZone);
        }
        try {
            return df.parse(datetime);
        } catch (Exception e) {
            return new Date();
        }
    }

    public long getMillis() {
        return this.calendar.getTimeInMillis();
    }

    public int getDayOfMonth() {
        return this.calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Calendar numbers Sunday as 1 and Monday to Saturday as 2 to 7; this maps them to Monday 1
     * through Sunday 7, so Calendar's Wednesday (4) becomes 3.
     */
    public int getDayOfWeek() {
        int dayOfWeek = this.calendar.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.SUNDAY) {
            return 7;
        }
        return dayOfWeek - 1;
    }

    public int getDayOfYear() {
        return this.calendar.get(Calendar.DAY_OF_YEAR);
    }

    public int getHourOfDay() {
        return this.calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Depends on the calendar's current month and year, for example 29 for February in a leap
     * year.
     */
    public int getMaxDayOfMonth() {
        return this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public int getMinDayOfMonth() {
        return this.calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
    }

    public int getMinuteOfHour() {
        return this.calendar.get(Calendar.MINUTE);
    }

    /**
     * Calendar months are 0-based, so January (0) is reported as 1.
     */
    public int getMonthOfYear() {
        return 1 + this.calendar.get(Calendar.MONTH);
    }

    /**
     * Counts seconds since midnight on the wall clock: 01:02:03 gives 3600 + 120 + 3 = 3723.
     */
    public int getSecondOfDay() {
        int second = getHourOfDay() * 3600;
        second += getMinuteOfHour() * 60;
        second += getSecondOfMinute();

        return second;
    }

    public int getSecondOfMinute() {
        return this.calendar.get(Calendar.SECOND);
    }

    public TimeZone getTimeZone() {
        return this.calendar.getTimeZone();
    }

    public int getYear() {
        return this.calendar.get(Calendar.YEAR);
    }

    /**
     * Adding to DAY_OF_YEAR carries over month and year boundaries, so adding 1 day to the last
     * day of a year gives the first day of the next year.
     */
    public DateTime plusDays(final int days) {
        Calendar aCalendar = (Calendar) this.calendar.clone();
        aCalendar.add(Calendar.DAY_OF_YEAR, days);
        return new DateTime(aCalendar);
    }

    public DateTime plusHours(final int hours) {
        Calendar aCalendar = (Calendar) this.calendar.clone();
        aCalendar.add(Calendar.HOUR_OF_DAY, hours);
        return new DateTime(aCalendar);
    }

    public DateTime plusMinutes(final int minutes) {
        Calendar aCalendar = (Calendar) this.calendar.clone();
        aCalendar.add(Calendar.MINUTE, minutes);
        return new DateTime(aCalendar);
    }

    /**
     * Calendar.add keeps the day of the month valid, so day 31 plus one month into a 30-day month
     * becomes day 30.
     */
    public DateTime plusMonths(final int months) {
        Calendar aCalendar = (Calendar) this.calendar.clone();
        aCalendar.add(Calendar.MONTH, months);
        return new DateTime(aCalendar);
    }

    public DateTime plusSeconds(final int seconds) {
        Calendar aCalendar = (Calendar) this.calendar.clone();
        aCalendar.add(Calendar.SECOND, seconds);
        return new DateTime(aCalendar);
    }

    public DateTime plusWeeks(final int weeks) {
        return plusDays(weeks * 7);
    }

    public DateTime plusYears(final int years) {
        Calendar aCalendar = (Calendar) this.calendar.clone();
        aCalendar.add(Calendar.YEAR, years);
        return new DateTime(aCalendar);
    }

    /**
     * Formats with the datetime pattern in this instance's own zone.
     */
    @Override
    public String toString() {
        return toString(DEFAULT_FORMAT, this.calendar.getTimeZone());
    }

    /**
     * A null zone makes the formatter use the JVM default zone, not this instance's zone, so the
     * result can differ from toString() when the two zones differ.
     */
    public String toString(final String aPattern) {
        return toString(aPattern, null);
    }

    /**
     * A new formatter is made on every call; the instant is formatted, not the calendar's own
     * field values.
     */
    public String toString(final String aPattern, final TimeZone aTimezone) {
        DateFormat simpleDateFormat = new java.text.SimpleDateFormat(aPattern);

        if (aTimezone != null) {
            simpleDateFormat.setTimeZone(aTimezone);
        }

        return simpleDateFormat.format(this.calendar.getTime());
    }

    public String toString(final TimeZone aTimezone) {
        return toString(DEFAULT_FORMAT, aTimezone);
    }

    public ZonedDateTime toZonedDateTime() {
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(getMillis()), getTimeZone().toZoneId());
    }

    public DateTime withDayOfMonth(final int dayOfMonth) {
        Calendar aCalendar = (Calendar) this.calendar.clone();
        aCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return new DateTime(aCalendar);
    }

    /**
     * Reverses getDayOfWeek's numbering: 7 maps to Calendar.SUNDAY, and 1 to 6 map to Calendar's 2
     * to 7.
     */
    public DateTime withDayOfWeek(final int dayOfWeek) {
        Calendar aCalendar = (Calendar) this.calendar.clone();
        int calendarDayOfWeek;
        if (dayOfWeek == 7) {
            calendarDayOfWeek = Calendar.SUNDAY;
        } else {
            calendarDayOfWeek = dayOfWeek + 1;
        }
        aCalendar.set(Calendar.DAY_OF_WEEK, calendarDayOfWeek);
        return new DateTime(aCalendar);
    }

    public DateTime withHourOfDay(final int hourOfDay) {
        Calendar aCalendar = (Calendar) this.calendar.clone();
        aCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        return new DateTime(aCalendar);
    }

    /**
     * The last valid day is looked up on the clone, so it follows that calendar's month and year.
     */
    public DateTime withMaxDayOfMonth() {
        Calendar aCalendar = (Calendar) this.calendar.clone();
        aCalendar.set(Calendar.DAY_OF_MONTH, aCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new DateTime(aCalendar);
    }

    public DateTime withMinDayOfMonth() {
        Calendar aCalendar = (Calendar) this.calendar.clone();
        aCalendar.set(Calendar.DAY_OF_MONTH, aCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        return new DateTime(aCalendar);
    }

    public DateTime withMinuteOfHour(final int minuteOfHour) {
        Calendar aCalendar = (Calendar) this.calendar.clone();
        aCalendar.set(Calendar.MINUTE, minuteOfHour);
        return new DateTime(aCalendar);
    }

    public DateTime withMonthOfYear(final int monthOfYear) {
        Calendar aCalendar = (Calendar) this.calendar.clone();
        aCalendar.set(Calendar.MONTH, monthOfYear - 1);
        return new DateTime(aCalendar);
    }

    /**
     * Sets the seconds field of the copy to the given value.
     */
    public DateTime withSecondOfMinute(final int dayOfMonth) {
        Calendar aCalendar = (Calendar) this.calendar.clone();
        aCalendar.set(Calendar.SECOND, dayOfMonth);
        return new DateTime(aCalendar);
    }

    /**
     * Milliseconds are left as they were, so withTimeAtStartOfDay and withTimeAtEndOfDay keep any
     * milliseconds already present.
     */
    public DateTime withTime(final int hour, final int minute, final int second) {
        Calendar aCalendar = (Calendar) this.calendar.clone();
        aCalendar.set(Calendar.HOUR_OF_DAY, hour);
        aCalendar.set(Calendar.MINUTE, minute);
        aCalendar.set(Calendar.SECOND, second);
        return new DateTime(aCalendar);
    }

    public DateTime withTimeAtEndOfDay() {
        return withTime(23, 59, 59);
    }

    public DateTime withTimeAtStartOfDay() {
        return withTime(0, 0, 0);
    }

    public DateTime withYear(final int year) {
        Calendar aCalendar = (Calendar) this.calendar.clone();
        aCalendar.set(Calendar.YEAR, year);
        return new DateTime(aCalendar);
    }

}
