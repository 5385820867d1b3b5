/*
 * Two named int constants, 0 and 1, used in place of bare numbers.
 */
package com.xiaomi.offline.asrlib;

public class GrammarDomainType {
    public static final int GRAMMAR_DOMAIN_TYPE_CONTACT = 0;
    public static final int GRAMMAR_DOMAIN_TYPE_SCREEN_CONTROL = 1;
}
