package com.xiaomi.ai.domain.time.provider.Utils;

/**
 * The parts of a date that a query states: year, month and day, each 0 when the query leaves it
 * out (see TimeUtil.extractPreciseDate).
 */
public class PreciseDate {
    public int year;
    public int monthOfYear;
    public int dayOfMonth;
}
