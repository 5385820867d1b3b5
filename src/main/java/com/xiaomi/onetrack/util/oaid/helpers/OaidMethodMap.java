/*
 * Builds the table that turns an ordinal position into the method number OaidHelper switches on.
 * The array's length comes from a call to _a(), and the static block fills positions 0 through 15
 * with position plus one, so 0 maps to 1 and 15 maps to 16. Any position past 15 keeps the default
 * 0, which reaches the default branch in OaidHelper and yields an empty result. Each store sits in
 * its own try that catches only NoSuchFieldError, and the table is filled once when the class is
 * first initialized.
 */
package com.xiaomi.onetrack.util.oaid.helpers;

import org.yaml.snakeyaml.comments.CommentType$EnumUnboxingLocalUtility;

final class OaidMethodMap {
    /**
     * Read-only after class initialization; indexes are positions and values are method numbers,
     * where 0 means no route.
     */
    static final int[] methodOrdinalMap;

    static {
        // Java zero-fills the new array, so unfilled slots already mean no route before any store
        // runs.
        methodOrdinalMap = new int[CommentType$EnumUnboxingLocalUtility._a().length];
        try {
            methodOrdinalMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            methodOrdinalMap[1] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            methodOrdinalMap[2] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            methodOrdinalMap[3] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            methodOrdinalMap[4] = 5;
        } catch (NoSuchFieldError e5) {
        }
        try {
            methodOrdinalMap[5] = 6;
        } catch (NoSuchFieldError e6) {
        }
        try {
            methodOrdinalMap[6] = 7;
        } catch (NoSuchFieldError e7) {
        }
        try {
            methodOrdinalMap[7] = 8;
        } catch (NoSuchFieldError e8) {
        }
        try {
            methodOrdinalMap[8] = 9;
        } catch (NoSuchFieldError e9) {
        }
        try {
            methodOrdinalMap[9] = 10;
        } catch (NoSuchFieldError e10) {
        }
        try {
            methodOrdinalMap[10] = 11;
        } catch (NoSuchFieldError e11) {
        }
        try {
            methodOrdinalMap[11] = 12;
        } catch (NoSuchFieldError e12) {
        }
        try {
            methodOrdinalMap[12] = 13;
        } catch (NoSuchFieldError e13) {
        }
        try {
            methodOrdinalMap[13] = 14;
        } catch (NoSuchFieldError e14) {
        }
        try {
            methodOrdinalMap[14] = 15;
        } catch (NoSuchFieldError e15) {
        }
        try {
            methodOrdinalMap[15] = 16;
        } catch (NoSuchFieldError e16) {
        }
    }
}
