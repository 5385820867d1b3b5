/*
 * Holds the domain name that the solver reports and that answers use by default.
 */
package com.xiaomi.ai.domain.soundboxcontrol.common;

public class Const {
    public static final String DOMAIN = "soundboxControl";
}
