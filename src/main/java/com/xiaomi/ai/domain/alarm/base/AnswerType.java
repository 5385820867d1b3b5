/*
 * Enumerates answer kinds, each tied to an integer code from 0 to 8 in declaration order;
 * findByValue maps a code back to its constant.
 */
package com.xiaomi.ai.domain.alarm.base;

public enum AnswerType {
    DEFAULT(0), CONFIRM(1), CANCEL(2), INDEX(3), ALL(4), ONCE(5), ALWAYS(6), SPECIAL(7), SOME(8);

    private Integer value;

    AnswerType(Integer value) {
        this.value = value;
    }

    /**
     * For example, 4 gives ALL; any code outside 0 to 8 gives null, so callers must check for it.
     */
    public static AnswerType findByValue(int value) {
        switch (value) {
            case 0:
                return DEFAULT;
            case 1:
                return CONFIRM;
            case 2:
                return CANCEL;
            case 3:
                return INDEX;
            case 4:
                return ALL;
            case 5:
                return ONCE;
            case 6:
                return ALWAYS;
            case 7:
                return SPECIAL;
            case 8:
                return SOME;
            default:
                return null;
        }
    }

    public Integer getValue() {
        return value;
    }

    /**
     * Changes the code on a shared enum constant, which every getValue caller sees, while
     * findByValue keeps its fixed mapping.
     */
    public void setValue(Integer value) {
        this.value = value;
    }
}
