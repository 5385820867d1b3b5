/*
 * Holds year, month, day, hour and minute as strings and hands them out as ints, together with an
 * offset flag. The constructor sets only year, month, day and the flag, so hour and minute stay
 * null until their setters run. Each int getter parses its string and returns 0 when the string is
 * null or not a whole number, so 0 also means unset.
 */
package com.xiaomi.ai.domain.alarm.provider.Utils;

public class TokenDesc {
    private String year;
    private String month;
    private String day;
    private String hour;
    private String minute;
    private Boolean isOffset;
    public TokenDesc(String year, String month, String day, Boolean isOffset) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.isOffset = isOffset;
    }

    /**
     * Prints the raw stored strings rather than the parsed ints, so an unset hour shows as
     * hour='null'.
     */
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
     * For example, "15" returns 15, while "15日" or null throws inside parseInt, is swallowed, and
     * returns 0.
     */
    public int getDay() {
        try {
            return Integer.parseInt(day);
        } catch (Exception e) {
        }
        return 0;
    }

    public int getHour() {
        try {
            return Integer.parseInt(hour);
        } catch (Exception e) {
        }
        return 0;
    }

    public int getMinute() {
        try {
            return Integer.parseInt(minute);
        } catch (Exception e) {
        }
        return 0;
    }

    public int getMonth() {
        try {
            return Integer.parseInt(month);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Returns the stored Boolean as is, which is null if the object was built or set with null.
     */
    public Boolean getOffset() {
        return isOffset;
    }

    public int getYear() {
        try {
            return Integer.parseInt(year);
        } catch (Exception e) {
        }
        return 0;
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

    public void setMonth(String month) {
        this.month = month;
    }

    public void setOffset(Boolean offset) {
        isOffset = offset;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
