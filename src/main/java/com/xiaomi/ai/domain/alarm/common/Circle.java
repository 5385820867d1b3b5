/*
 * Models how an alarm repeats. Each constant pairs a lookup name, a spoken prefix, a priority used
 * when merging two parsed values, and an integer code. The string and integer lookups both fall
 * back to ONCE when nothing matches. select keeps the higher-priority value, so parsers can
 * combine partial results.
 */
package com.xiaomi.ai.domain.alarm.common;

import org.apache.commons.lang3.StringUtils;

public enum Circle {
    ONCE("once", "", 1, 0),
    UNSUPPORT("unsupport", "", 2, -1),
    EVERYDAY("everyday", "每天", 2, 1),
    WORKDAY("workday", "工作日", 3, 2),
    MONTOFRI("montofri", "每周一到周五", 4, 3),
    HOLIDAY("holiday", "节假日", 5, 4),
    WEEKEND("weekend", "周末", 6, 5),
    EVERYWEEK("everyweek", "每", 7, 6),
    MONTHLY("monthly", "每月", 8, 7),
    YEARLY("yearly", "每年", 9, 8);

    private String name;
    private String toSpeak;
    private int priority;
    private int endValue;

    Circle(String name, String toSpeak, int priority, int endValue) {
        this.name = name;
        this.toSpeak = toSpeak;
        this.priority = priority;
        this.endValue = endValue;
    }

    /**
     * Matching against each constant's name ignores case. The weekly and Monday-to-Friday aliases
     * are tested inside the loop, so an alias returns on the first iteration once it fails to
     * match "once". For example, "Weekly" gives EVERYWEEK, "mon_to_fri" gives MONTOFRI, and
     * "daily" falls through to ONCE.
     */
    public static Circle getCircle(String circle) {
        if (circle == null) {
            return Circle.ONCE;
        }
        Circle targetCircle = Circle.ONCE;
        for (Circle circleType : values()) {
            if (circleType.toString().equalsIgnoreCase(circle)) {
                targetCircle = circleType;
                break;
            } else if (circle.equalsIgnoreCase("weekly")) {
                targetCircle = Circle.EVERYWEEK;
                break;
            } else if (circle.toLowerCase().matches("monday_to_friday|mon_to_fri")) {
                targetCircle = MONTOFRI;
                break;
            }
        }
        return targetCircle;
    }

    /**
     * Looks up by endValue, so 6 returns EVERYWEEK. UNSUPPORT's -1 can be matched, but an unknown
     * code such as 9 gives ONCE.
     */
    public static Circle getCircle(int circle) {
        Circle finalCircle = Circle.ONCE;
        for (Circle mCircle : values()) {
            if (mCircle.getEndValue() == circle) {
                finalCircle = mCircle;
                break;
            }
        }

        return finalCircle;
    }


    /**
     * On equal priority c1 wins. UNSUPPORT and EVERYDAY share priority 2, so select(UNSUPPORT,
     * EVERYDAY) returns UNSUPPORT and the reverse order returns EVERYDAY.
     */
    public static Circle select(Circle c1, Circle c2) {
        return c1.priority < c2.priority ? c2 : c1;
    }

    public static Circle select(String c1Name, String c2Name) {
        Circle c1 = getCircle(c1Name);
        Circle c2 = getCircle(c2Name);

        return select(c1, c2);
    }

    /**
     * Any non-empty value other than "once" counts as cyclic, including names that getCircle would
     * map to ONCE.
     */
    public static Boolean isCycleCircle(String circle) {
        return StringUtils.isNotEmpty(circle) && !StringUtils.equalsIgnoreCase(circle, "once");
    }

    public static Boolean isOnceCircle(String circle) {
        return StringUtils.equalsIgnoreCase(circle, "once");
    }


    /*
     转为播报的内容
     */
    public String getToSpeak() {
        return toSpeak;
    }

    public String getToSpeak(String datetime) {
        return toSpeak + datetime;
    }

    public int getEndValue() {
        return endValue;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }


}
