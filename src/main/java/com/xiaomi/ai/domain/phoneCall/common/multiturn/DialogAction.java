/*
 * User dialog acts, each with text equal to its constant name. fromString matches
 * case-insensitively, so "inform" gives INFORM, and it returns null for unknown or null text.
 */
package com.xiaomi.ai.domain.phoneCall.common.multiturn;

public enum DialogAction {
    INFORM("INFORM"),
    CANCEL("CANCEL"),
    CONFIRM("CONFIRM"),
    SELECT("SELECT"),
    QUIT("QUIT"),
    CLOSE("CLOSE"),
    DENY("DENY"),
    NEGATE("NEGATE"),
    EMPTY("EMPTY"),
    OUT_OF_DOMAIN("OUT_OF_DOMAIN"),
    NONSENSE("NONSENSE")

    ;

    public String action;

    DialogAction(String action) {
        this.action = action;
    }

    public String getText() {
        return this.action;
    }

    public static DialogAction fromString(String text) {
        for (DialogAction b : DialogAction.values()) {
            if (b.getText().equalsIgnoreCase(text)) {
                return b;
            }
        }
        return null;
    }
}
