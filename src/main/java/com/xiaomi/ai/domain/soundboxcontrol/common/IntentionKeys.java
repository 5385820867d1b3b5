/*
 * Holds the JSON key names for an intention's action and query fields.
 */
package com.xiaomi.ai.domain.soundboxcontrol.common;

public class IntentionKeys {
    public static final String ACTION = "action";
    public static final String QUERY = "query";
}
