/*
 * Parts of the day, each with a Chinese display label; NONE's label is empty.
 */
package com.xiaomi.ai.domain.alarm.base;

public enum PeriodType {
    DAWN("凌晨"),
    AM("上午"),
    NOON("中午"),
    PM("下午"),
    EVENING("晚上"),
    NONE("");

    private String name;


    PeriodType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
