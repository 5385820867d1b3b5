/*
 * Detects a SIM-card choice and a hands-free request in a user query by plain substring checks;
 * the query must not be null.
 */
package com.xiaomi.ai.domain.phoneCall.utils;

import com.xiaomi.ai.domain.phoneCall.common.CardType;

public class RegexUtils {

    /**
     * The first matching phrase wins, so specific phrases such as "用二号卡" are checked before the
     * bare "卡一" and "一卡" forms. For a query containing both "卡一" and "卡二" without a prefix, the
     * CARD_ONE check runs first and wins. A query with no listed phrase gives null.
     */
    public static CardType getCardType(String query) {
        CardType cardType = null;
        if (query.contains("用一号卡")) {
            cardType = CardType.CARD_ONE;
        } else if (query.contains("用二号卡")) {
            cardType = CardType.CARD_TWO;
        } else if (query.contains("使用卡一")) {
            cardType = CardType.CARD_ONE;
        } else if (query.contains("使用卡二")) {
            cardType = CardType.CARD_TWO;
        } else if (query.contains("用卡一")) {
            cardType = CardType.CARD_ONE;
        } else if (query.contains("用一卡")) {
            cardType = CardType.CARD_ONE;
        } else if (query.contains("用二卡")) {
            cardType = CardType.CARD_TWO;
        } else if (query.contains("用卡二")) {
            cardType = CardType.CARD_TWO;
        } else if (query.contains("让卡二")) {
            cardType = CardType.CARD_TWO;
        } else if (query.contains("让卡一")) {
            cardType = CardType.CARD_ONE;
        } else if (query.contains("卡一")) {
            cardType = CardType.CARD_ONE;
        } else if (query.contains("一卡") || query.contains("一张卡")) {
            cardType = CardType.CARD_ONE;
        } else if (query.contains("卡二")) {
            cardType = CardType.CARD_TWO;
        } else if (query.contains("二卡") || query.contains("二张卡")) {
            cardType = CardType.CARD_TWO;
        } else if (query.contains("卡1") || query.contains("1张卡")) {
            cardType = CardType.CARD_ONE;
        } else if (query.contains("卡2") || query.contains("2张卡")) {
            cardType = CardType.CARD_TWO;
        }
        return cardType;
    }

    public static boolean isHandFree(String query) {
        // Any occurrence of "免提" (hands-free) anywhere in the query returns true.
        if (query.contains("免提")) {
            return true;
        }
        return false;
    }
}
