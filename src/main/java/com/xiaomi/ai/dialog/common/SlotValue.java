/*
 * Immutable slot/value pair with a normalized value that defaults to "", compared field by field
 * in equals.
 */
package com.xiaomi.ai.dialog.common;

public class SlotValue {
    public final String slot;
    public final String value;
    public final String normValue;

    public SlotValue(String slot, String value, String normValue) {
        this.slot = slot;
        this.value = value;
        this.normValue = normValue;
    }

    public SlotValue(String slot, String value) {
        this(slot, value, "");
    }

    /**
     * List.equals relies on this when SystemAction compares slot lists; two values that differ
     * only in normValue are unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SlotValue)) {
            return false;
        }

        SlotValue rhs = (SlotValue) obj;
        return slot.equals(rhs.slot) && value.equals(rhs.value) && normValue.equals(rhs.normValue);
    }
}
