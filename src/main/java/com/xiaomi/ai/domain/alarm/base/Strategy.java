/*
 * Maps a strategy name, ignoring letter case, to one of four constants; null or an unrecognised
 * name yields null rather than an exception.
 */
package com.xiaomi.ai.domain.alarm.base;

public enum Strategy {
    SOUNDBOX_ALARM_REMINDER_TIMER,
    MIAI_ALARM_REMINDER_TIMER,
    ZIMI_ALARM_REMINDER_TIMER,
    ALARM_TIMER;
    public static Strategy get(final String strategy) {
        if (strategy == null) {
            return null;
        }
        // Upper-casing first lets alarm_timer match ALARM_TIMER.
        switch (strategy.toUpperCase()) {
            case "SOUNDBOX_ALARM_REMINDER_TIMER":
                return SOUNDBOX_ALARM_REMINDER_TIMER;
            case "MIAI_ALARM_REMINDER_TIMER":
                return MIAI_ALARM_REMINDER_TIMER;
            case "ZIMI_ALARM_REMINDER_TIMER":
                return ZIMI_ALARM_REMINDER_TIMER;
            case "ALARM_TIMER":
                return ALARM_TIMER;
            default:
                return null;
        }
    }
}
