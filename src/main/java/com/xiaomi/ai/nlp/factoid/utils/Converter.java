/*
 * Passes the string straight to NumberConverter.normZhDigitsToArabic and returns whatever it
 * produces.
 */
package com.xiaomi.ai.nlp.factoid.utils;

/**
 * Wrapper converter
 *
 */
public class Converter {

    public static String convert(String str) {
        return NumberConverter.normZhDigitsToArabic(str);
    }

}
