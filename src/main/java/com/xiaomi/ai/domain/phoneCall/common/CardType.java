/*
 * Lists SIM card choices with lower-case text values; fromString matches ignoring case, so
 * "CARD_ONE" yields CARD_ONE, and returns null when nothing matches or the input is null.
 */
package com.xiaomi.ai.domain.phoneCall.common;

public enum CardType {
    DEFAULT("default"),
    CARD_ONE("card_one"),
    CARD_TWO("card_two"),
    ;

    private String text;

    CardType(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public static CardType fromString(String text) {
        for (CardType cardType : CardType.values()) {
            if (cardType.getText().equalsIgnoreCase(text)) {
                return cardType;
            }
        }

        return null;
    }
}
