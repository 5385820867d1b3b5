/*
 * Lists the strategy paths a recall can follow, each constant holding its own text; fromString
 * maps such text back to a constant.
 */
package com.xiaomi.ai.domain.phoneCall.common;

/**
 * 为了方便区分走的是什么策略下的链路
 */
public enum RecallPatternEnum {

    OLD_MODEL("OLD_MODEL"),


    NEW_RULE("NEW_RULE"),


    NEW_MODEL("NEW_MODEL"),

    NEW_MODEL_ADDTION("NEW_MODEL_ADDTION"),

    MULTI_TURN_CONTACT("MULTI_TURN_CONTACT"),


    MULTI_IRRELEVANT_ANSWER("MULTI_IRRELEVANT_ANSWER"),

    ;
    public String intentName;

    RecallPatternEnum(String intentName) {
        this.intentName = intentName;
    }

    public String getText() {
        return this.intentName;
    }

    /**
     * Matching ignores case, and null or unmatched text returns null rather than throwing, since
     * equalsIgnoreCase(null) is false.
     */
    public static RecallPatternEnum fromString(String value) {
        for (RecallPatternEnum callMode : RecallPatternEnum.values()) {
            if (callMode.getText().equalsIgnoreCase(value)) {
                return callMode;
            }
        }
        return null;
    }

}
