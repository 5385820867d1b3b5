/*
 * Holds a fixed year, month and day and prints them in year-month-day order; no field is checked,
 * so any int is accepted.
 */
package com.xiaomi.ai.nlp.factoid.utils;

/**
 * A Gregorian date: year, month 1-12 and day of month.
 */
public class Solar {
    private final int year;
    private final int month;
    private final int day;

    public Solar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    @Override
    public String toString() {
        // The widths are minimums, so a year above 9999 prints with all its digits.
        return String.format("%04d-%02d-%02d", year, month, day);
    }
}
