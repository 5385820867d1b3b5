/*
 * Stand-in for the maker's analytics SDK log switches (com.xiaomi.onetrack.util.p, an obfuscated
 * name): a(debug) and b(test mode) only store the flags.
 */
package com.xiaomi.onetrack.util;

public class p {
    private static boolean sDebug;
    private static boolean sTest;

    public static void a(boolean debug) {
        sDebug = debug;
    }

    public static void b(boolean test) {
        sTest = test;
    }
}
