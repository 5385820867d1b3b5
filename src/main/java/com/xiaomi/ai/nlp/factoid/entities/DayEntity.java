/*
 * Day-level date unit tagged <Day>, with grain rank 5. Beyond the shared span it can carry a part
 * of day and a day-of-month number, both stored after construction.
 */
package com.xiaomi.ai.nlp.factoid.entities;

import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DayType;

public class DayEntity extends DateTimeUnitEntity {
    private static final String entityTag = "<Day>";

    /**
     * The part of the day the phrase names; null until setDayType is called.
     */
    private DayType dayType;
    /** The day of month a phrase such as 五号 names, or 0. */
    private int dateNumber;

    public DayType getDayType() {
        return dayType;
    }

    public void setDayType(DayType dayType) {
        this.dayType = dayType;
    }

    public int getDateNumber() {
        return dateNumber;
    }

    public void setDateNumber(int dateNumber) {
        this.dateNumber = dateNumber;
    }

    public DayEntity(int start, int end, String text, DateTime startDateTime, DateTime endDateTime) {
        super(start, end, text, startDateTime, endDateTime);
    }

    @Override
    public String getEntityTag() {
        return entityTag;
    }

    /**
     * 5 sits between week (6) and hour (3) in the ranks the unit subclasses return.
     */
    @Override
    protected int getGrainRank() {
        return 5;
    }
}
