/*
 * Week-level date/time unit tagged <Week>, with no extra state. Its grain rank of 6 falls between
 * month (7) and day (5).
 */
package com.xiaomi.ai.nlp.factoid.entities;

import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;

public class WeekEntity extends DateTimeUnitEntity {
    private static final String entityTag = "<Week>";

    public WeekEntity(int start, int end, String text, DateTime startDateTime, DateTime endDateTime) {
        super(start, end, text, startDateTime, endDateTime);
    }

    @Override
    public String getEntityTag() {
        return entityTag;
    }

    @Override
    protected int getGrainRank() {
        return 6;
    }
}
