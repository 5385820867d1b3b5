/*
 * Holds two string key constants for intention fields.
 */
package com.xiaomi.ai.domain.defaultapp.common;

public class IntentionKeys {


    public static final String ACTION = "action";

    public static final String QUERY = "query";

    public IntentionKeys() {
    }
}
