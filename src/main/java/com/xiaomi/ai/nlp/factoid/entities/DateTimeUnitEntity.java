/*
 * Base class for the single-unit date/time entities, from year down to second. Each unit holds the
 * start and end DateTime it covers, plus grain, date type, sub type and flags that are set after
 * construction through setters. Each subclass supplies its tag and a grain rank. A lone unit
 * becomes factoids by merging itself, with that rank, into an empty DateTimeEntity and letting
 * that entity produce the output. toJson writes the base fields and then only those optional
 * fields that are non-null.
 */
package com.xiaomi.ai.nlp.factoid.entities;

import com.google.gson.JsonObject;
import com.xiaomi.ai.nlp.factoid.FactoidEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.GrainType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.TimeSubType;

import java.util.List;

/**
 * One unit of a date or time (a year, month, week, day, hour, minute or second phrase) with the
 * span of time it stands for. DateTimeParser merges consecutive units into a DateTimeEntity.
 */
public abstract class DateTimeUnitEntity extends Entity {
    private DateTime startDateTime;
    private DateTime endDateTime;
    /**
     * Grain, date type and sub type stay null until a setter stores them, and toJson then leaves
     * their keys out.
     */
    private GrainType grainType;
    private DateType dateType;
    private TimeSubType subType;
    private boolean relative;
    private boolean half;
    private long durationMillis;

    public DateTimeUnitEntity(int start, int end, String text, DateTime startDateTime, DateTime endDateTime) {
        super(start, end, text);
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
    }

    public DateTime getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(DateTime startDateTime) {
        this.startDateTime = startDateTime;
    }

    public DateTime getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(DateTime endDateTime) {
        this.endDateTime = endDateTime;
    }

    public GrainType getGrainType() {
        return grainType;
    }

    public void setGrainType(GrainType grainType) {
        this.grainType = grainType;
    }

    public DateType getDateType() {
        return dateType;
    }

    public void setDateType(DateType dateType) {
        this.dateType = dateType;
    }

    public TimeSubType getSubType() {
        return subType;
    }

    public void setSubType(TimeSubType subType) {
        this.subType = subType;
    }

    public boolean isRelative() {
        return relative;
    }

    public void setRelative(boolean relative) {
        this.relative = relative;
    }

    public boolean isHalf() {
        return half;
    }

    public void setHalf(boolean half) {
        this.half = half;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    /**
     * The grain rank DateTimeParser gives this unit's tag (8 year ... 1 second).
     */
    protected abstract int getGrainRank();

    /**
     * A unit on its own reads as a date/time entity of that one unit.
     */
    @Override
    public List<FactoidEntity> toFactoidEntity() {
        // Starting from an empty DateTimeEntity sends a lone unit down the same merge-and-output
        // path that several merged units take.
        DateTimeEntity entity = new DateTimeEntity(null, null, null);
        entity.mergeWith(this, getGrainRank());
        return entity.toFactoidEntity();
    }

    @Override
    public JsonObject toJson() {
        // basicJsonFields has already put the character offsets under "start" and "end". Gson's
        // addProperty overwrites an existing key, so the lines below replace those offsets with
        // the date strings whenever the DateTimes are set.
        JsonObject json = basicJsonFields();
        if (startDateTime != null) {
            json.addProperty("start", startDateTime.toString());
        }
        if (endDateTime != null) {
            json.addProperty("end", endDateTime.toString());
        }
        if (grainType != null) {
            // The string form is written, e.g. "part_of_day" rather than the enum name.
            json.addProperty("grain_type", grainType.getGrainType());
        }
        if (dateType != null) {
            json.addProperty("date_type", dateType.getType());
        }
        if (subType != null) {
            json.addProperty("sub_type", subType.getSubType());
        }
        // relative is written even when false, so every unit's JSON carries it, unlike the
        // nullable fields above.
        json.addProperty("relative", relative);
        return json;
    }
}
