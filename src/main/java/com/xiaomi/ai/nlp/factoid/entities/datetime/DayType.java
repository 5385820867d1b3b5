package com.xiaomi.ai.nlp.factoid.entities.datetime;

/**
 * Parts of the day; DateTime.getPartOfDayDuration gives their hours.
 */
public enum DayType {
    EARLY_MORNING,
    MORNING,
    FORENOON,
    NOON,
    AFTERNOON,
    EVENING,
    NIGHT
}
