/*
 * Two static helpers: one maps strings to SlotEnum values in the same order, and one compares two
 * objects, treating two nulls as equal.
 */
package com.xiaomi.ai.domain.phoneCall.parser.utils;

import com.xiaomi.ai.domain.phoneCall.common.intent.SlotEnum;

import java.util.ArrayList;
import java.util.List;

// 工具
public class ToolUtils {
    /**
     * Returns one element per input string, in input order. A null list throws when the loop
     * starts.
     */
    public static List<SlotEnum> stringToSlotEnum(List<String> strings) {
        List<SlotEnum> enums = new ArrayList<SlotEnum>();
        for (String string : strings) {
            enums.add(SlotEnum.fromString(string));
        }
        return enums;
    }

    /**
     * Two nulls are equal and a single null is unequal. Otherwise the first object's equals
     * decides.
     */
    public static boolean isTwoObjectEq(Object obj1, Object obj2) {
        if (null == obj1 && null == obj2) {
            return true;
        }
        if (null == obj1 || null == obj2) {
            return false;
        }
        return obj1.equals(obj2);
    }
}
