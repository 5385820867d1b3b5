package com.xiaomi.ai.nlp.factoid.entities;

import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;

public class MinuteEntity extends DateTimeUnitEntity {
    private static final String entityTag = "<Minute>";

    /** The minute of the hour the phrase names, or -1. */
    private int minuteNumber = -1;
    /** True when the phrase carries its own hour too (三点一刻, 3点15). */
    private boolean overrideHour;

    public int getMinuteNumber() {
        return minuteNumber;
    }

    public void setMinuteNumber(int minuteNumber) {
        this.minuteNumber = minuteNumber;
    }

    public boolean isOverrideHour() {
        return overrideHour;
    }

    public void setOverrideHour(boolean overrideHour) {
        this.overrideHour = overrideHour;
    }

    public MinuteEntity(int start, int end, String text, DateTime startDateTime, DateTime endDateTime) {
        super(start, end, text, startDateTime, endDateTime);
    }

    @Override
    public String getEntityTag() {
        return entityTag;
    }

    @Override
    protected int getGrainRank() {
        return 2;
    }
}
