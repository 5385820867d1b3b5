/*
 * Shared Joda-Time formatters for dates and times written with Chinese year, month, day, hour and
 * minute markers, plus compact digit-only forms.
 */
package com.xiaomi.ai.domain.time.util;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimePattern {

    public final static DateTimeFormatter yearMonthDayFormat = DateTimeFormat.forPattern("yyyy年M月d日");
    public final static DateTimeFormatter monthDayFormat = DateTimeFormat.forPattern("M月d日");
    public final static DateTimeFormatter yearFormat = DateTimeFormat.forPattern("yyyy年");
    /**
     * Compact date, a space, then zero-padded 24-hour time with seconds.
     */
    public final static DateTimeFormatter dateEntityFormatter = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss");
    /**
     * Unpadded hour and minute; FactoidUtil uses it when rebuilding tokens for exceptional
     * date_time values.
     */
    public final static DateTimeFormatter timeFormat = DateTimeFormat.forPattern("H点m分");
    public final static DateTimeFormatter digitDateFormat = DateTimeFormat.forPattern("yyyyMMdd");
    public final static DateTimeFormatter digitDateSepFormat = DateTimeFormat.forPattern("yyyy-MM-dd");
}
