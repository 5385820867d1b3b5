/*
 * Dialog turn states, used as plain constants with no added behaviour.
 */
package com.xiaomi.ai.domain.alarm.base;

public enum DialogStatus {
    FINISH,
    TOPIC_SWITCH, // 话题切换
    PROCESSING,
    FOLLOWUP, // 多轮问问
    SKIP_FOLLOWUP,
    SESSION_FINISH // 多轮结束
}
