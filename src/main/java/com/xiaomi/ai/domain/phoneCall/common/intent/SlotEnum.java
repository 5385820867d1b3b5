/*
 * Maps each slot kind to the camelCase name returned by getText, and looks a kind up by that name.
 */
package com.xiaomi.ai.domain.phoneCall.common.intent;

public enum SlotEnum {
    NAME("name"),
    TEXT("text"),
    CARD_TYPE("cardType"),
    CALL_MODE("callMode"),
    NAME_TYPE("nameType"),
    PHONE_NUMBER("phoneNum"),
    TAG("tag"),
    RELATIVE_NAME("relativeName"),
    HAND_FREE("handFree"),
    INDEX("index"),
    TAIL_NUM("tailNumber"),
    HEAD_NUM("headNumber"),
    CITY("city"),
    COMPANY("company"),
    USER_DIALOG_ACT("userDialogAct")
     ;

    public String slotName;

    SlotEnum(String name) {
        this.slotName = name;
    }

    public String getText() {
        return this.slotName;
    }

    /**
     * Linear scan with a case-insensitive match, so "PHONENUM" finds PHONE_NUMBER; an unknown or
     * null text returns null.
     */
    public static SlotEnum fromString(String text) {
        for (SlotEnum b : SlotEnum.values()) {
            if (b.getText().equalsIgnoreCase(text)) {
                return b;
            }
        }
        return null;
    }
}
