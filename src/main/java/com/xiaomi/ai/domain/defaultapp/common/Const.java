/*
 * Holds the domain name string; IntentionTransform repeats the same literal.
 */
package com.xiaomi.ai.domain.defaultapp.common;

public class Const {
    public static final String DOMAIN = "smartApp";
}
