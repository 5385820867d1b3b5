/*
 * Tells whether a user asks about time already past, still to come or still remaining, or none of
 * these. Each constant carries a Chinese phrase and a code from 1 to 4.
 */
package com.xiaomi.ai.domain.time.provider.Utils;

public enum UserTimeIntent {
    PAST("已经过去", 1),
    FUTURE("还有", 2),
    REMAIN("还剩", 3),
    UNKNOWN("", 4);

    private String pattern;
    private int value;

    private UserTimeIntent(String pattern, int value) {
        this.pattern = pattern;
        this.value = value;
    }

    public String getPattern() {
        return pattern;
    }

    public int getValue() {
        return value;
    }

    /**
     * The setters change the shared enum constant itself, so every user of that constant sees the
     * change for the rest of the run.
     */
    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setValue(int value) {
        this.value = value;
    }


}
