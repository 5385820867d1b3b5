/*
 * Computes day boundaries: the midnight timestamp of the current day in the zone named by
 * TimeZoneProvider, and whether a timestamp falls on today's calendar date in the fixed GMT+8
 * zone.
 */
package com.xiaomi.onetrack.util;

import java.util.Calendar;
import java.util.TimeZone;

public final class DateUtils {
    public static long getTodayStartMillis() {
        Calendar calendar;
        try {
            TimeZone timeZone = TimeZone.getTimeZone(TimeZoneProvider.getTimeZoneId());
            calendar = Calendar.getInstance(timeZone);
        } catch (Exception e) {
            calendar = Calendar.getInstance();
        }
        // Clearing these four fields keeps the same date at 00:00:00.000 local time.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 判断传入时间和当前时间是否为同一天
     */
    public static boolean isSameDay(long time) {
        Calendar nowCalender = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Calendar calendarDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendarDate.setTimeInMillis(time);
        return calendarDate.get(Calendar.YEAR) == nowCalender.get(Calendar.YEAR) && calendarDate.get(Calendar.MONTH) == nowCalender.get(Calendar.MONTH)
                && calendarDate.get(Calendar.DAY_OF_MONTH) == nowCalender.get(Calendar.DAY_OF_MONTH);
    }
}
