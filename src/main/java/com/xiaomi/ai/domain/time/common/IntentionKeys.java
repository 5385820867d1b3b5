/*
 * Holds two string constants whose values equal their lower-cased names.
 */
package com.xiaomi.ai.domain.time.common;

public class IntentionKeys {
    public static final String ACTION = "action";
    public static final String QUERY = "query";
}
