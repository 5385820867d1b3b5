/*
 * Names the action conversions: none, alarm or timer to reminder, or unsupported modification.
 */
package com.xiaomi.ai.domain.alarm.base;

public enum  ActionTransaction {
  DEFAULT, ALARM_TO_REMINDER, TIMER_TO_REMINDER, NOT_SUPPORT_MODIFY
}
