/*
 * Gives the current epoch milliseconds, or the current local time, optionally shifted by a
 * calendar amount, as a formatted string. now(format) takes a java.time pattern and returns an
 * empty string when the pattern is invalid, while the plus methods take Joda-Time patterns and let
 * a bad pattern throw. All formatting uses the system default time zone.
 */
package com.xiaomi.aiservice.ins.predefine;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeUtils {
    private static final Logger log = LoggerFactory.getLogger(TimeUtils.class);

    public TimeUtils() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static String now(String format) {
        try {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(format);
            LocalDateTime now = LocalDateTime.now();
            return now.format(formatter);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A negative amount moves backward, so -1 days gives yesterday at the same clock time.
     */
    public static String plusDays(int days, String format) {
        DateTime dateTime = new DateTime();
        return dateTime.plusDays(days).toString(format);
    }

    public static String plusHours(int hours, String format) {
        DateTime dateTime = new DateTime();
        return dateTime.plusHours(hours).toString(format);
    }

    public static String plusMinutes(int minutes, String format) {
        DateTime dateTime = new DateTime();
        return dateTime.plusMinutes(minutes).toString(format);
    }

    /**
     * Month and year shifts clamp to the last valid day, so adding one month to January 31 gives
     * the last day of February.
     */
    public static String plusMonths(int months, String format) {
        DateTime dateTime = new DateTime();
        return dateTime.plusMonths(months).toString(format);
    }

    public static String plusWeeks(int weeks, String format) {
        DateTime dateTime = new DateTime();
        return dateTime.plusWeeks(weeks).toString(format);
    }

    public static String plusYears(int years, String format) {
        DateTime dateTime = new DateTime();
        return dateTime.plusYears(years).toString(format);
    }
}
