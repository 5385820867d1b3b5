/*
 * Holds the raw parts of a recognized time in one of two shapes. The first is a duration grain
 * with its amount; the second is year, month, day, hour, minute and second strings cut out of a
 * pattern string. In that pattern "x" marks an unknown part, which stays null. Both shapes
 * serialize to JSON through JsonUtils.gson, using field names as keys.
 */
package com.xiaomi.ai.nlp.factoid.entities.datetime;

import com.google.gson.JsonObject;
import com.xiaomi.ai.nlp.factoid.utils.JsonUtils;

import org.apache.commons.lang3.StringUtils;

import scala.Option;
import scala.Tuple2;

/**
 * Raw datetime text message
 *
 */
public class DateTimeRawInfo {

    /**
     * Stored as given by the pattern constructor; the duration constructor leaves it null.
     */
    private String calendar;

    private String type;

    // duration grain
    private String durationGrain;

    // the value of duration grain, 30 seconds: (second, 30)
    private int durationValue;

    private String day;
    /**
     * Taken from the Boolean carried in the second element of the pattern tuple.
     */
    private boolean isOffset;
    private String hour;
    private String minute;
    private String month;
    private String second;
    private String year;

    public DateTimeRawInfo(final String aType, final String aDurationGrain, final int aDurationValue) {
        super();
        this.type = aType;
        this.durationGrain = aDurationGrain;
        this.durationValue = aDurationValue;
    }

    /**
     * evolveTuple must be defined, since Option.get fails on an empty one, and its second element
     * must be a Boolean for the cast. The text is lower-cased and then split on every "t":
     * "x-03-15T08:x:x" gives the month "03", the day "15" and the hour "08", while the year,
     * minute and second stay null. Only the first three items of each part are read.
     */
    public DateTimeRawInfo(final String aType, final Option<Tuple2<String, Object>> evolveTuple, final String calendar) {
        this.type = aType;
        this.isOffset = (Boolean) evolveTuple.get()._2;
        this.calendar = calendar;

        String[] dateTime = evolveTuple.get()._1.toLowerCase().split("t");

        if (dateTime.length > 0) {
            String dateInfo = dateTime[0];
            String[] dateItems = dateInfo.split("-");
            if (dateItems.length > 0 && !StringUtils.equalsIgnoreCase(dateItems[0], "x")) {
                this.year = dateItems[0];
            }
            if (dateItems.length > 1 && !StringUtils.equalsIgnoreCase(dateItems[1], "x")) {
                this.month = dateItems[1];
            }
            if (dateItems.length > 2 && !StringUtils.equalsIgnoreCase(dateItems[2], "x")) {
                this.day = dateItems[2];
            }
        }

        // A time part exists only if the text contained a "t"; without one, hour, minute and
        // second stay null.
        if (dateTime.length > 1) {
            String timeInfo = dateTime[1];
            String[] timeItmes = timeInfo.split(":");
            if (timeItmes.length > 0 && !StringUtils.equalsIgnoreCase(timeItmes[0], "x")) {
                this.hour = timeItmes[0];
            }
            if (timeItmes.length > 1 && !StringUtils.equalsIgnoreCase(timeItmes[1], "x")) {
                this.minute = timeItmes[1];
            }
            if (timeItmes.length > 2 && !StringUtils.equalsIgnoreCase(timeItmes[2], "x")) {
                this.second = timeItmes[2];
            }
        }
    }

    public String getCalendar() {
        return this.calendar;
    }

    public String getDay() {
        return this.day;
    }

    public String getDurationGrain() {
        return this.durationGrain;
    }

    public int getDurationValue() {
        return this.durationValue;
    }

    public String getHour() {
        return this.hour;
    }

    public String getMinute() {
        return this.minute;
    }

    public String getMonth() {
        return this.month;
    }

    public String getSecond() {
        return this.second;
    }

    public String getType() {
        return this.type;
    }

    public String getYear() {
        return this.year;
    }

    public boolean isOffset() {
        return this.isOffset;
    }

    public void setCalendar(final String aCalendar) {
        this.calendar = aCalendar;
    }

    public void setDay(final String aDay) {
        this.day = aDay;
    }

    public void setDurationGrain(final String aDurationGrain) {
        this.durationGrain = aDurationGrain;
    }

    public void setDurationValue(final int aDurationValue) {
        this.durationValue = aDurationValue;
    }

    public void setHour(final String aHour) {
        this.hour = aHour;
    }

    public void setMinute(final String aMinute) {
        this.minute = aMinute;
    }

    public void setMonth(final String aMonth) {
        this.month = aMonth;
    }

    public void setOffset(final boolean flag) {
        this.isOffset = flag;
    }

    public void setSecond(final String aSecond) {
        this.second = aSecond;
    }

    public void setType(final String aType) {
        this.type = aType;
    }

    public void setYear(final String aYear) {
        this.year = aYear;
    }

    /**
     * The cast holds because Gson builds an object tree for this class.
     */
    public JsonObject toJson() {
        return (JsonObject) JsonUtils.gson.toJsonTree(this);
    }

    @Override
    public String toString() {
        return JsonUtils.gson.toJson(this);
    }
}
