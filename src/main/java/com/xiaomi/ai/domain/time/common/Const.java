/*
 * Holds the single domain name that TimeSolver.getDomain returns.
 */
package com.xiaomi.ai.domain.time.common;

public class Const {

    public static final String DOMAIN = "time";

}
