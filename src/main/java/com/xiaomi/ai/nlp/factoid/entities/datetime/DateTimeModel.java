/*
 * Holds one recognized time as a data object: either a single formatted value or a start and end
 * pair, together with its type, grain and subtype strings, the exceptional and festival flags, and
 * optional raw parts. DateTime.getDateModel fills it. Both output methods serialize it with a
 * shared Gson that reads the fields by reflection, so the field names become the JSON keys. Every
 * constructor sets calendar to "solar".
 */
package com.xiaomi.ai.nlp.factoid.entities.datetime;

import com.google.gson.JsonObject;

/**
 * Model of a time or a duration
 *
 */
public class DateTimeModel {
    /**
     * Gson leaves out static fields, and by default it also leaves out null fields, so unset parts
     * are absent from the JSON.
     */
    private static com.google.gson.Gson gson = new com.google.gson.Gson();
    private String calendar;
    private String end;
    private boolean exceptional;
    private boolean festivalFlag;
    private String grain;
    private com.xiaomi.ai.nlp.factoid.entities.datetime.DateTimeRawInfo rawInfo;
    private String start;
    private String subType;
    private String type;
    private String value;

    public DateTimeModel() {
        super();
        this.calendar = "solar";
    }

    public DateTimeModel(final String aType) {
        this.calendar = "solar";
        this.type = aType;
    }

    /**
     * Stores the enum's type string, such as "date", rather than the enum itself.
     */
    public DateTimeModel(final com.xiaomi.ai.nlp.factoid.entities.datetime.DateType aDateType) {
        this.calendar = "solar";
        this.type = aDateType.getType();
    }



    public String getCalendar() {
        return this.calendar;
    }

    public String getEnd() {
        return this.end;
    }

    /**
     * The JSON key follows the field name festivalFlag, not this getter's name.
     */
    public boolean getFestivalTag() {
        return this.festivalFlag;
    }

    public String getGrain() {
        return this.grain;
    }

    public com.xiaomi.ai.nlp.factoid.entities.datetime.DateTimeRawInfo getRawInfo() {
        return this.rawInfo;
    }

    public String getStart() {
        return this.start;
    }

    public String getSubType() {
        return this.subType;
    }

    public String getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isExceptional() {
        return this.exceptional;
    }

    public void setCalendar(final String aCalendar) {
        this.calendar = aCalendar;
    }

    public void setEnd(final String aEnd) {
        this.end = aEnd;
    }

    public void setExceptional(final boolean flag) {
        this.exceptional = flag;
    }

    public void setFestivalFlag(final boolean aFestivalFlag) {
        this.festivalFlag = aFestivalFlag;
    }

    public void setGrain(final String aGrain) {
        this.grain = aGrain;
    }

    /**
     * This overload and the TimeSubType one store only the enum's string form, so the JSON carries
     * plain strings.
     */
    public void setGrain(final com.xiaomi.ai.nlp.factoid.entities.datetime.GrainType grainType) {
        setGrain(grainType.getGrainType());
    }

    public void setRawInfo(final com.xiaomi.ai.nlp.factoid.entities.datetime.DateTimeRawInfo aRawInfo) {
        this.rawInfo = aRawInfo;
    }

    public void setStart(final String aStart) {
        this.start = aStart;
    }

    public void setSubType(final String aSubType) {
        this.subType = aSubType;
    }

    public void setSubType(final com.xiaomi.ai.nlp.factoid.entities.datetime.TimeSubType timeSubType) {
        setSubType(timeSubType.getSubType());
    }

    public void setType(final String aType) {
        this.type = aType;
    }

    public void setValue(final String aValue) {
        this.value = aValue;
    }

    /**
     * Gson builds an object tree for a plain class, so the cast holds.
     */
    public JsonObject toJson() {
        return (JsonObject) gson.toJsonTree(this);
    }

    @Override
    public String toString() {
        return gson.toJson(this);
    }
}
