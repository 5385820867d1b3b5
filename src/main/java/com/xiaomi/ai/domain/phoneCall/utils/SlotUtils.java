/*
 * Converts intent slots into the phone-call Semantic. Slot keys are mapped through SlotEnum, and
 * each value is parsed into the matching typed setter with the fixed flag passed along. Also reads
 * a slot's first value as a string, maps a SIM index to card text and groups the dialog actions
 * that end a conversation.
 */
package com.xiaomi.ai.domain.phoneCall.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xiaomi.ai.api.intent.Intention;
import com.xiaomi.ai.domain.phoneCall.common.CallMode;
import com.xiaomi.ai.domain.phoneCall.common.CardType;
import com.xiaomi.ai.domain.phoneCall.common.NameType;
import com.xiaomi.ai.domain.phoneCall.common.Semantic;
import com.xiaomi.ai.domain.phoneCall.common.intent.SlotEnum;
import com.xiaomi.ai.domain.phoneCall.common.multiturn.DialogAction;
import com.xiaomi.ai.domain.phoneCall.parser.utils.PhoneStringUtils;
import com.xiaomi.ai.nlp.lm.util.StringUtils;

import java.lang.reflect.InvocationTargetException;

public class SlotUtils {
    /**
     * idx is unboxed for the comparisons, so it must not be null; 1 maps to the CARD_ONE text, 2
     * to CARD_TWO, and any other number such as 0 or 3 to DEFAULT.
     */
    public static String getCardTypeByIndex(Integer idx) {
        if (idx == 1) {
            return CardType.CARD_ONE.getText();
        } else if (2 == idx) {
            return CardType.CARD_TWO.getText();
        } else {
            return CardType.DEFAULT.getText();
        }
    }

    public static void setSemanticSlots(String key, boolean fixed, Semantic semantic, String val) {
        // key must resolve to a SlotEnum constant, since a null enum cannot be switched on; any
        // constant without a case here leaves the semantic unchanged.
        SlotEnum slotItem = SlotEnum.fromString(key);
        switch (slotItem) {
            case CARD_TYPE:
                semantic.setCardType(CardType.fromString(val), fixed);
                break;
            case NAME:
                semantic.setName(val, fixed);
                break;
            case NAME_TYPE:
                semantic.setNameType(NameType.fromString(val), fixed);
                break;
            case TEXT:
                semantic.setMessageText(val, fixed);
                break;
            case TAIL_NUM:
                semantic.setTailNum(val, fixed);
                break;
            case HEAD_NUM:
                semantic.setHeadNum(val, fixed);
                break;
            case INDEX:
                // The value passes through PhoneStringUtils.normZhPhoneNumberToArabic before
                // Integer.valueOf; a result that is not a decimal integer throws
                // NumberFormatException.
                Integer index = Integer.valueOf(PhoneStringUtils.normZhPhoneNumberToArabic(val));
                semantic.setSelectIndex(index, fixed);
                break;
            case CALL_MODE:
                semantic.setCallMode(CallMode.fromString(val), fixed);
                break;
            case TAG:
                semantic.setTag(val, fixed);
                break;
            case HAND_FREE:
                // Any non-blank value other than false turns hands-free on.
                semantic.setHandFree(!StringUtils.isBlank(val) && !"false".equals(val), fixed);
                break;
            case CITY:
                semantic.setCity(val, fixed);
                break;
            case COMPANY:
                semantic.setCompany(val, fixed);
                break;
            case USER_DIALOG_ACT:
                // The dialog action is set without the fixed flag, unlike every other slot here.
                semantic.setDialogAction(DialogAction.fromString(val));
                break;
        }
    }

    public static String getSlotString(Intention intention, String key)
            throws JsonProcessingException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        String result = "";
        // An absent key yields ""; when the key is present, only the first slot value's toString
        // form is returned.
        if (intention.slotMap().containsKey(key)) {
            result = intention.slotValue(key).get(0).toString();
        }
        return result;
    }

    public static boolean isCancelIntent( DialogAction dialogAct) {
        // The constants are on the left of equals, so a null action returns false.
        return DialogAction.CANCEL.equals(dialogAct) || DialogAction.QUIT.equals(dialogAct)
                || DialogAction.CLOSE.equals(dialogAct);
    }
}
