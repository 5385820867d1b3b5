/*
 * Holds the difference between two instants in three forms. It has a calendar breakdown from years
 * down to seconds, a running total in each unit, and counts rounded up for year, month and day. A
 * sign records the direction. The constructor sets every field from its arguments except
 * totalWeek, which it derives itself. toString lists all fields for logging.
 */
package com.xiaomi.ai.domain.time.provider.Utils;

public  class TimeDelta {
    /**
     * Remainder breakdown: each unit holds what is left after the larger units. When built by
     * deltaDatetime, month stays below 12 and hour below 24.
     */
    public long year;
    public long month;
    public long day;

    public long hour;
    public long minute;
    public long second;

    /**
     * Whole units across the entire span, not remainders. For example, deltaDatetime turns 1 year
     * 2 months into totalMonth 14.
     */
    public long totalYear;
    public long totalMonth;
    public long totalWeek;
    public long totalDay;
    public long totalHour;
    public long totalMinute;
    public long totalSecond;//total second 总计秒

    /**
     * Rounded-up counts. In deltaDatetime, ceilYear is one more than year only when months remain,
     * and ceilMonth is one more than totalMonth only when days remain. ceilDay equals totalDay.
     */
    public long ceilYear;
    public long ceilMonth;
    public long ceilDay;

    /**
     * deltaDatetime passes -1 when its first date is later than its second, and 1 otherwise.
     */
    public long sign;

    public TimeDelta(
            long _sign,
            long _year, long _month, long _day,
            long _hour, long _minute, long _second,
            long _total_year, long _total_month,
            long _total_day, long _total_hour, long _total_minute, long _total_second,
            long _ceil_year, long _ceil_month, long _ceil_day) {
        sign=_sign;
        year = _year;
        month = _month;
        day = _day;
        hour = _hour;
        minute = _minute;
        second = _second;

        totalYear = _total_year;
        totalMonth = _total_month;
        // Derived from the total day count, not passed in. Integer division truncates, so 17 days
        // gives 2.
        totalWeek = _total_day / 7;
        totalDay = _total_day;
        totalHour = _total_hour;
        totalMinute = _total_minute;
        totalSecond = _total_second;
        ceilYear = _ceil_year;
        ceilMonth = _ceil_month;
        ceilDay = _ceil_day;
    }


    @Override
    public String toString() {
        return "TimeDelta{" +
                "year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", hour=" + hour +
                ", minute=" + minute +
                ", second=" + second +
                ", sign="+sign+
                ", totalYear=" + totalYear +
                ", totalMonth=" + totalMonth +
                ", totalWeek=" + totalWeek +
                ", totalDay=" + totalDay +
                ", totalHour=" + totalHour +
                ", totalMinute=" + totalMinute +
                ", totalSecond=" + totalSecond +
                ", ceilYear=" + ceilYear +
                ", ceilMonth=" + ceilMonth +
                ", ceilDay=" + ceilDay +
                '}';
    }
}
