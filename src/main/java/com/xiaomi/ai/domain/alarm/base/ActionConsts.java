package com.xiaomi.ai.domain.alarm.base;

/**
 * The three kinds of item (alarm, reminder, timer) and their spoken names.
 */
public class ActionConsts {
    public static final String ALARM = "alarm";
    public static final String REMINDER = "reminder";
    public static final String TIMER = "timer";

    /**
     * An alarm that keeps ringing until it is answered is spoken as a "懒人闹钟".
     */
    public static String toSpeak(String action, boolean repeatRinging) {
        if (REMINDER.equals(action)) {
            return "提醒";
        }
        if (TIMER.equals(action)) {
            return "倒计时";
        }
        return repeatRinging ? "懒人闹钟" : "闹钟";
    }
}
