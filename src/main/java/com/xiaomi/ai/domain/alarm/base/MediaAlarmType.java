/*
 * Alarm media kinds, each paired with a fixed integer code, with lookups that never return null.
 */
package com.xiaomi.ai.domain.alarm.base;

public enum MediaAlarmType {
    DEFAULT_ALARM(0),
    MUSIC_ALARM(1),
    CLASSIFIED_ALARM(2);

    private Integer value;

    MediaAlarmType(Integer value) {
        this.value = value;
    }

    /**
     * Instance method, so it needs a constant to call it on. A null or unmatched code returns
     * DEFAULT_ALARM.
     */
    public MediaAlarmType get(Integer type) {
        for (MediaAlarmType alarmType : MediaAlarmType.values()) {
            if (alarmType.getValue().equals(type)) {
                return alarmType;
            }
        }
        return MediaAlarmType.DEFAULT_ALARM;
    }

    /**
     * Upper-cases the input, so matching ignores case. Null becomes "NULL" and, like any unknown
     * name, falls back to DEFAULT_ALARM.
     */
    public static MediaAlarmType get(String type) {
        switch (String.valueOf(type).toUpperCase()) {
            case "MUSIC_ALARM":
                return MUSIC_ALARM;
            case "CLASSIFIED_ALARM":
                return CLASSIFIED_ALARM;
            default:
                return MediaAlarmType.DEFAULT_ALARM;
        }

    }

    public Integer getValue() {
        return value;
    }
}
