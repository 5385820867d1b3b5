/*
 * Shared Joda-Time formatters for Chinese-style dates and times and for compact digit dates. Joda
 * formatters are immutable, so one static instance can serve every caller at once.
 */
package com.xiaomi.ai.domain.alarm.util;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimePattern {
    public static final DateTimeFormatter yearMonthDayFormat = DateTimeFormat.forPattern("yyyy年M月d日");

    public static final DateTimeFormatter monthDayFormat = DateTimeFormat.forPattern("M月d日");

    public static final DateTimeFormatter yearFormat = DateTimeFormat.forPattern("yyyy年");

    /**
     * Compact digit date, a space, then zero-padded 24-hour time with seconds.
     */
    public static final DateTimeFormatter dateEntityFormatter = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss");

    /**
     * H and m are not padded, so 9:05 prints as 9点5分.
     */
    public static final DateTimeFormatter timeFormat = DateTimeFormat.forPattern("H点m分");

    public static final DateTimeFormatter digitDateFormat = DateTimeFormat.forPattern("yyyyMMdd");

    public static final DateTimeFormatter digitDateSepFormat = DateTimeFormat.forPattern("yyyy-MM-dd");
}
