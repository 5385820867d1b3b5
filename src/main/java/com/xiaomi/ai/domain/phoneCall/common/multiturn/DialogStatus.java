/*
 * Dialog progress states. fromString compares exactly against name(), is case-sensitive, and
 * returns null on no match.
 */
package com.xiaomi.ai.domain.phoneCall.common.multiturn;

public enum  DialogStatus {
    PROCESSING,
    FINISH,
    FOLLOWUP;

    public static DialogStatus fromString(String name) {
        for (DialogStatus b : DialogStatus.values()) {
            if (b.name().equals(name)) {
                return b;
            }
        }
        return null;
    }
}
