package com.xiaomi.ai.nlp.factoid.entities.datetime;

/**
 * Whether a time is given relative to the reference (三天后) or as such (三号).
 */
public enum TimeSubType {
    OFFSET("offset"),
    CONCRETE("concrete");

    private final String subType;

    TimeSubType(String subType) {
        this.subType = subType;
    }

    public String getSubType() {
        return subType;
    }
}
