/*
 * String key constants; their literal values are what callers use, so editing them changes those
 * keys.
 */
package com.xiaomi.ai.helper.entity;

public class Constant {
    public static final String ASR_CONFIDNECE = "asr_confidence";
    public static final String NBEST2 = "nbest2";
}
