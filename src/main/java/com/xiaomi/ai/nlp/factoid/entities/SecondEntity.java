/*
 * Finest date/time unit, tagged <Second>, with grain rank 1, the lowest that any shown unit
 * returns. Beyond the shared span it carries the second of the minute the phrase names, which
 * stays -1 until setSecondNumber stores a value.
 */
package com.xiaomi.ai.nlp.factoid.entities;

import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;

public class SecondEntity extends DateTimeUnitEntity {
    private static final String entityTag = "<Second>";

    /** The second of the minute the phrase names, or -1. */
    private int secondNumber = -1;

    public int getSecondNumber() {
        return secondNumber;
    }

    public void setSecondNumber(int secondNumber) {
        this.secondNumber = secondNumber;
    }

    public SecondEntity(int start, int end, String text, DateTime startDateTime, DateTime endDateTime) {
        super(start, end, text, startDateTime, endDateTime);
    }

    @Override
    public String getEntityTag() {
        return entityTag;
    }

    /**
     * Any unit merged at rank 1 is finer than a minute unit (2).
     */
    @Override
    protected int getGrainRank() {
        return 1;
    }
}
