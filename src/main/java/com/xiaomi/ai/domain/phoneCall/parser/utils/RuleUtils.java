/*
 * Rule helpers for phone-call parsing. One reads which SIM card an utterance asks for by phrase
 * matching; the other tags a Semantic as a multi-turn contact match when its name appears in an
 * Entity's lists.
 */
package com.xiaomi.ai.domain.phoneCall.parser.utils;

import com.xiaomi.ai.domain.phoneCall.common.CardType;
import com.xiaomi.ai.domain.phoneCall.common.RecallPatternEnum;
import com.xiaomi.ai.domain.phoneCall.common.Semantic;
import com.xiaomi.ai.domain.phoneCall.parser.Entity;

public class RuleUtils {
  /**
   * Phrases are tested in order, and the first match wins, so longer phrases come before the bare
   * card words they contain. Example: an utterance containing both "用卡二" and "卡一" gives CARD_TWO,
   * because "用卡二" is checked first. Digit forms are tried last, and no match returns DEFAULT.
   */
  public static CardType getCardType(String utterance) {
    CardType cardType = CardType.DEFAULT;
    if (utterance.contains("用一号卡")) {
      cardType = CardType.CARD_ONE;
    } else if (utterance.contains("用二号卡")) {
      cardType = CardType.CARD_TWO;
    } else if (utterance.contains("使用卡一")) {
      cardType = CardType.CARD_ONE;
    } else if (utterance.contains("使用卡二")) {
      cardType = CardType.CARD_TWO;
    } else if (utterance.contains("用卡一")) {
      cardType = CardType.CARD_ONE;
    } else if (utterance.contains("用一卡")) {
      cardType = CardType.CARD_ONE;
    } else if (utterance.contains("用二卡")) {
      cardType = CardType.CARD_TWO;
    } else if (utterance.contains("用卡二")) {
      cardType = CardType.CARD_TWO;
    } else if (utterance.contains("让卡二")) {
      cardType = CardType.CARD_TWO;
    } else if (utterance.contains("让卡一")) {
      cardType = CardType.CARD_ONE;
    } else if (utterance.contains("卡一")) {
      cardType = CardType.CARD_ONE;
    } else if (utterance.contains("一卡") || utterance.contains("一张卡")) {
      cardType = CardType.CARD_ONE;
    } else if (utterance.contains("卡二")) {
      cardType = CardType.CARD_TWO;
    } else if (utterance.contains("二卡")) {
      cardType = CardType.CARD_TWO;
    } else if (utterance.contains("二张卡")) {
      cardType = CardType.CARD_TWO;
    } else if (utterance.contains("卡1") || utterance.contains("1张卡")) {
      cardType = CardType.CARD_ONE;
    } else if (utterance.contains("卡2") || utterance.contains("2张卡")) {
      cardType = CardType.CARD_TWO;
    }
    return cardType;
  }

  /**
   * Sets MULTI_TURN_CONTACT when the name is found in any of the three lists. Otherwise the recall
   * pattern is left as it was.
   */
  public static void nameInContactList(Semantic semantic, Entity entity) {
    if (entity.contactNameList().contains(semantic.getName()) ||
        entity.nameList().contains(semantic.getName()) || entity.selectList().contains(semantic.getName())) {
      semantic.setRecallPattern(RecallPatternEnum.MULTI_TURN_CONTACT);
    }
    return;
  }
}
