package com.xiaomi.ai.domain.alarm.parser.enumConst;

/**
 * The slots of an alarm semantic. The grammar names them slot_NAME (action comes from a tag); circle,
 * circleExtra and isAllToFilter are filled by EntityLinker from the query.
 */
public enum SlotType {
    action, datetime, duration, date, time, newTime, event, circle, circleExtra, isAllToFilter;

    public static SlotType action() {
        return action;
    }

    public static SlotType datetime() {
        return datetime;
    }

    public static SlotType duration() {
        return duration;
    }

    public static SlotType date() {
        return date;
    }

    public static SlotType time() {
        return time;
    }

    public static SlotType newTime() {
        return newTime;
    }

    public static SlotType event() {
        return event;
    }

    public static SlotType circle() {
        return circle;
    }

    public static SlotType circleExtra() {
        return circleExtra;
    }

    public static SlotType isAllToFilter() {
        return isAllToFilter;
    }

    /**
     * The slot type of a grammar slot or tag name, or null for a name that is not a slot.
     */
    public static SlotType fromName(String name) {
        for (SlotType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
