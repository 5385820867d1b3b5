/*
 * Records which date and time parts a token spells out, as the raw strings given, plus an offset
 * flag. The int getters parse those strings and return 0 for anything that does not parse, so
 * callers can test a part with > 0. extractPreciseDate in TimeUtil reads year, month and day this
 * way.
 */
package com.xiaomi.ai.domain.time.provider.Utils;

public class TokenDesc {
    private String year;
    private String month;
    private String day;
    private String hour;
    private String minute;
    /**
     * Boxed, so it may be null.
     */
    private Boolean isOffset;

    public TokenDesc(String year, String month, String day, String hour, String minute, Boolean isOffset) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.isOffset = isOffset;
    }

    @Override
    public String toString() {
        return "TokenDesc{" +
                "year='" + year + '\'' +
                ", month='" + month + '\'' +
                ", day='" + day + '\'' +
                ", hour='" + hour + '\'' +
                ", minute='" + minute + '\'' +
                ", isOffset=" + isOffset +
                '}';
    }


    /**
     * Integer.parseInt throws on null, empty, non-numeric or out-of-range text. The empty catch
     * turns each of these into 0, so "abc" reads the same as "0". A leading minus sign parses to a
     * negative number. The other int getters work the same way.
     */
    public int getDay() {
        int result = 0;
        try {
            result = Integer.parseInt(day);
        } catch (Exception e) {

        }
        return result;
    }

    public int getHour() {
        int result = 0;
        try {
            result = Integer.parseInt(hour);
        } catch (Exception e) {

        }
        return result;
    }

    public int getMinute() {
        int result = 0;
        try {
            result = Integer.parseInt(minute);
        } catch (Exception e) {

        }
        return result;
    }

    public int getMonth() {
        int result = 0;
        try {
            result = Integer.parseInt(month);
        } catch (Exception e) {

        }
        return result;
    }

    public int getYear() {
        int result = 0;
        try {
            result = Integer.parseInt(year);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Returns the stored value with no default, so it can be null. Unboxing a null in a boolean
     * expression throws NullPointerException.
     */
    public Boolean getOffset() {
        return isOffset;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public void setOffset(Boolean offset) {
        isOffset = offset;
    }
}
