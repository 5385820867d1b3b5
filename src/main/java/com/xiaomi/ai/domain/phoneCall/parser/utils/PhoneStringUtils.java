/*
 * Returns whatever NumberConverter.normZhDigitsToArabic gives for the utterance.
 */
package com.xiaomi.ai.domain.phoneCall.parser.utils;

import com.xiaomi.ai.nlp.factoid.utils.NumberConverter;

public class PhoneStringUtils {

  public static String normZhPhoneNumberToArabic(String utterance) {
    return NumberConverter.normZhDigitsToArabic(utterance);
  }
}
