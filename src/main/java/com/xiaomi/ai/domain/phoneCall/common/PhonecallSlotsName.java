/*
 * Slot-key constants under the object. prefix for play, phone-record and card type.
 */
package com.xiaomi.ai.domain.phoneCall.common;

public class PhonecallSlotsName {
    public static final String PLAY_TYPE = "object.play_type";
    public static final String PHONE_RECORD_TYPE = "object.phone_record_type";
    public static final String CARD_TYPE = "object.card_type";
}
