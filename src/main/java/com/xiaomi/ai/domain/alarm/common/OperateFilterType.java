/*
 * Names filters that narrow which alarms an operation targets: recently set, recently ringing,
 * switched on, or switched off. Lookup by exact name falls back to DEFAULT. Two methods produce
 * the phrase spoken in different contexts.
 */
package com.xiaomi.ai.domain.alarm.common;

/**
 * @description: 操作筛选指示器
 */
public enum OperateFilterType {
    DEFAULT("DEFAULT", ""),
    RECENT_SET("RECENT_SET", "最近设置"),
    RECENT_CALL("RECENT_CALL", "最近响铃"),
    ON_STATUS("ON_STATUS", "处于打开状态"),
    OFF_STATUS("OFF_STATUS", "处于关闭状态");

    private String name;
    private String toSpeak;

    OperateFilterType(String name, String toSpeak) {
        this.name = name;
        this.toSpeak = toSpeak;
    }

    /**
     * Matching is case-sensitive, unlike Circle, so "on_status" gives DEFAULT.
     */
    public static OperateFilterType getOperateFilterType(String type) {
        if (type == null) {
            return OperateFilterType.DEFAULT;
        }
        OperateFilterType operateFilterType = OperateFilterType.DEFAULT;
        for (OperateFilterType type1 : OperateFilterType.values()) {
            if (type1.toString().equals(type)) {
                operateFilterType = type1;
                break;
            }
        }

        return operateFilterType;
    }

    /**
     * Only the two status filters have a phrase here. The recent filters and DEFAULT return an
     * empty string, and the toSpeak field is not read.
     */
    public String toSpeak() {
        if (ON_STATUS.equals(this)) {
            return "打开状态";
        } else if (OFF_STATUS.equals(this)) {
            return "关闭状态";
        }
        return "";
    }

    public String toSpeakForUpload() {
        if (ON_STATUS.equals(this)) {
            return "开着的";
        } else if (OFF_STATUS.equals(this)) {
            return "关着的";
        } else if (RECENT_SET.equals(this)) {
            return "最近设置的";
        } else if (RECENT_CALL.equals(this)) {
            return "最近会响铃的";
        }
        return "";
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
