package com.xiaomi.ai.baselibrary.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    // 一月的毫秒数
    public final static long ONE_MOUNTH_TIME = 30 * 24 * 60 * 60 * 1000L;

    /**
     * convert current timestamp(millisecond) to hour used for time division.
     *
     * @return
     */
    public static int getNowInHourOfDay() {
        long currentTimestapm = System.currentTimeMillis();
        // Uses the device's default time zone, so the same timestamp can give different hours on
        // different devices.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimestapm);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * convert timestamp(millisecond) to hour used for time division.
     *
     * @param timestamp
     * @return
     */
    public static int time2InHourOfDay(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static String timestamp2DayString(long timeStamp) {
        Date date = new Date(timeStamp);
        // A new formatter is built on each call because SimpleDateFormat must not be shared
        // between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    public static String timestamp2String(long timeStamp) {
        Date date = new Date(timeStamp);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        return simpleDateFormat.format(date);
    }

    /**
     * Monday is 2 and Sunday is 1
     * @param timestamp
     * @return
     */
    public static int timestamp2Weekday(long timestamp){
        Date date = new Date(timestamp);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Monday is 1 and Sunday is 7
     * @param timestamp
     * @return
     */
    public static int timestamp2Weekday2(long timestamp){
        Date date = new Date(timestamp);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting one gives Monday 1 through
        // Saturday 6, and Sunday's 0 is mapped to 7.
        int result = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return (result == 0 ? 7 : result);
    }

    /**
     * calculate days between two timestamps, based to calendar.
     *
     * @param timestamp
     * @param timestamp2
     * @return positive number if timestamp2 is big; else negative number
     */
    public static int timestampDaysGap(long timestamp, long timestamp2) {
        Date date = new Date(timestamp);
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the milliseconds, so both instants fall exactly on local midnight of
        // their calendar day.
        calendar.clear();
        calendar.set(date.getYear()+1900, date.getMonth(), date.getDate(), 0, 0, 0);
        long midnightMillis = calendar.getTimeInMillis();
        Date date2 = new Date(timestamp2);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.clear();
        calendar2.set(date2.getYear()+1900, date2.getMonth(), date2.getDate(), 0, 0, 0);
        long midnightMillis2 = calendar2.getTimeInMillis();
        // Both days are compared at midnight, so 10:00 on one day and 09:00 on the next give 1.
        // The difference is rounded to whole days, so a daylight-saving hour does not change it.
        return (int) Math.round((midnightMillis2 - midnightMillis) / (1000.0 * 60 * 60 * 24));
    }


    public static long days2Millisecond(int days) {
        // days * 86400 is computed in int before the long factor, so the result is exact only for
        // up to 24,855 days.
        return days * 24 * 60 * 60 * 1000L;
    }

    public static int millisecond2Hour(long timestamp) {
        // Truncates, e.g. 7,199,999 ms gives 1 hour.
        return (int) ((timestamp / 1000) / 3600);
    }

}
