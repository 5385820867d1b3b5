/*
 * Holds one lunar calendar date as year, month, day and a leap-month flag, with value equality
 * over all four fields and Chinese text output assembled from LunarUtil helpers.
 * LunarUtil.cyclical supplies the text shown for the year, and getChnMonth and getChnDay supply
 * the month and day words. The toString variants differ only in which of these parts appear and
 * whether the numeric year is shown.
 */
package com.xiaomi.ai.nlp.factoid.utils;

import java.io.Serializable;

public class Lunar implements Serializable {

    /**
     * A fixed stream identifier; changing it makes instances serialized earlier fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1602338350199825098L;

    /**
     * Leaves every field at zero or false until the setters run.
     */
    public Lunar() {
    }

    public Lunar(int year, int month, int day, boolean leap) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.leap = leap;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals a Lunar and equals
        // stays symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Lunar other = (Lunar) obj;
        if (day != other.day) {
            return false;
        }
        if (leap != other.leap) {
            return false;
        }
        if (month != other.month) {
            return false;
        }
        if (year != other.year) {
            return false;
        }
        return true;
    }

    public int getDay() {
        return day;
    }

    /**
     * In a leap month, days after the 15th count as the following month; for example, leap month 4
     * day 20 gives 5, day 10 gives 4, and a non-leap date always gives its own month.
     */
    public int getEffectiveMonth() {
        int m = month;
        if (leap && (day > 15)) {
            m = month + 1;
        }
        return m;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + day;
        result = prime * result + (leap ? 1231 : 1237);
        result = prime * result + month;
        result = prime * result + year;
        return result;
    }

    public boolean isLeap() {
        return leap;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setLeap(boolean leap) {
        this.leap = leap;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    @Override
    public String toString() {
        int year = getYear();
        int month = getMonth();
        int day = getDay();
        StringBuilder sb = new StringBuilder();
        sb.append(year);
        sb.append("(");
        sb.append(LunarUtil.cyclical(year));
        sb.append(")年");
        if (isLeap()) {
            sb.append("闰");
        }
        sb.append(LunarUtil.getChnMonth(month));
        sb.append("月");

        sb.append(LunarUtil.getChnDay(day));

        return sb.toString();
    }

    public String toString(LunarType type) {
        // monthDay drops the year, nonNumYear keeps only the cyclical year text, and yearMonthDay,
        // or any other value including null, takes the same full form as toString().
        int year = getYear();
        int month = getMonth();
        int day = getDay();
        StringBuilder sb = new StringBuilder();
        if (type == LunarType.monthDay) {
            if (isLeap()) {
                sb.append("闰");
            }
            sb.append(LunarUtil.getChnMonth(month));
            sb.append("月");
            sb.append(LunarUtil.getChnDay(day));
        } else if (type == LunarType.nonNumYear) {

            sb.append(LunarUtil.cyclical(year));
            sb.append("年");
            if (isLeap()) {
                sb.append("闰");
            }
            sb.append(LunarUtil.getChnMonth(month));
            sb.append("月");
            sb.append(LunarUtil.getChnDay(day));
        } else {
            sb.append(year);
            sb.append("(");
            sb.append(LunarUtil.cyclical(year));
            sb.append(")年");
            if (isLeap()) {
                sb.append("闰");
            }
            sb.append(LunarUtil.getChnMonth(month));
            sb.append("月");
            sb.append(LunarUtil.getChnDay(day));
        }
        return sb.toString();
    }

    /**
     * Each flag adds its part in year, month, day order, and all false gives an empty string; the
     * leap marker belongs to the month part, so it disappears when withMonth is false.
     */
    public String toString(boolean withYear, boolean withMonth, boolean withDay) {
        int year = getYear();
        int month = getMonth();
        int day = getDay();
        StringBuilder sb = new StringBuilder();

        if (withYear) {
            sb.append(year);
            sb.append("(");
            sb.append(LunarUtil.cyclical(year));
            sb.append(")年");
        }
        if (withMonth) {
            if (isLeap()) {
                sb.append("闰");
            }
            sb.append(LunarUtil.getChnMonth(month));
            sb.append("月");
        }
        if (withDay) {
            sb.append(LunarUtil.getChnDay(day));
        }

        return sb.toString();
    }

    /**
     * Selects the layout used by toString(LunarType).
     */
    public enum LunarType {
        yearMonthDay, monthDay, nonNumYear
    }

    private int year;// lunar year
    private int month;
    private int day;
    /**
     * Marks a leap month; it takes part in equality and hashing, adds the "闰" marker to text
     * output and changes getEffectiveMonth.
     */
    private boolean leap;// 闰月

}
