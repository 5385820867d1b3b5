/*
 * Lists call modes, each with text equal to its constant name. fromString matches that text
 * ignoring case, so "video" yields VIDEO, and returns null for no match or null input.
 */
package com.xiaomi.ai.domain.phoneCall.common;

public enum CallMode {
    DEFAULT("DEFAULT"),
    VIDEO("VIDEO"),
    VOICE("VOICE"),
    HAND_FREE("HAND_FREE"),
    ;

    private String text;

    CallMode(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public static CallMode fromString(String text) {
        for (CallMode callMode : CallMode.values()) {
            if (callMode.getText().equalsIgnoreCase(text)) {
                return callMode;
            }
        }
        return null;
    }
}
