/*
 * Holds the domain identifier "alarm", assigned once in a static initializer.
 */
package com.xiaomi.ai.domain.alarm.common;

public class Const {
    public final static String DOMAIN;

    static {
        DOMAIN = "alarm";
    }

}
