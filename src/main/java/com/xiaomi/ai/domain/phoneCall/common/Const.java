/*
 * Holds the shared domain-name string as a compile-time constant.
 */
package com.xiaomi.ai.domain.phoneCall.common;

public class Const {
    public static final String DOMAIN = "defaultApp";
}
