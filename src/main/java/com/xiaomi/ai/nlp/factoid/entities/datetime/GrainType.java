package com.xiaomi.ai.nlp.factoid.entities.datetime;

/**
 * The grain of a date/time model; the string is what DateTimeModel stores and adapters compare.
 */
public enum GrainType {
    DATE("date"),
    DATETIME("date_time"),
    PARTOFDAY("part_of_day"),
    RECENT("recent"),
    SECOND("second"),
    MINUTE("minute"),
    HOUR("hour"),
    DAY("day"),
    WEEK("week"),
    MONTH("month"),
    YEAR("year"),
    ARBITRARY("arbitrary");

    private final String grainType;

    GrainType(String grainType) {
        this.grainType = grainType;
    }

    public String getGrainType() {
        return grainType;
    }
}
