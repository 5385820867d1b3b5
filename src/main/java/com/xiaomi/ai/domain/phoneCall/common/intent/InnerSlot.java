/*
 * A mutable slot record that pairs a SlotEnum kind with the raw text value, an optional normalized
 * value and a flag telling whether the slot came from the current dialog turn. Constructors that
 * omit the flag set it to true, and those that omit normalValue leave it null. The fields are
 * public and also have getters and setters, so both routes read and write the same state.
 */
package com.xiaomi.ai.domain.phoneCall.common.intent;

public class InnerSlot {
    public SlotEnum slotEnum;

    public String value;

    /**
     * True for slots filled in this turn; false lets a slot carried over from an earlier turn be
     * told apart.
     */
    public boolean isCurrentTurn;

    public String normalValue;

    public String getNormalValue() {
        return normalValue;
    }

    public InnerSlot(SlotEnum slotEnum, String value) {
        this.slotEnum = slotEnum;
        this.value = value;
        isCurrentTurn = true;
    }

    public InnerSlot(SlotEnum slotEnum, String value,
            String normalValue) {
        this.slotEnum = slotEnum;
        this.value = value;
        isCurrentTurn = true;
        this.normalValue = normalValue;
    }


    /**
     * normalValue stays null here, so getNormalValue returns null until setNormalValue is called.
     */
    public InnerSlot(SlotEnum slotEnum, String value, boolean isCurrentTurn) {
        this.slotEnum = slotEnum;
        this.value = value;
        this.isCurrentTurn = isCurrentTurn;
    }

    public InnerSlot(SlotEnum slotEnum, String value,
            String normalValue, boolean isCurrentTurn) {
        this.slotEnum = slotEnum;
        this.value = value;
        this.isCurrentTurn = isCurrentTurn;
        this.normalValue = normalValue;
    }

    public SlotEnum getSlotEnum() {
        return slotEnum;
    }

    public String getValue() {
        return value;
    }

    public boolean isCurrentTurn() {
        return isCurrentTurn;
    }

    public void setCurrentTurn(boolean currentTurn) {
        isCurrentTurn = currentTurn;
    }

    public void setSlotEnum(SlotEnum slotEnum) {
        this.slotEnum = slotEnum;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setNormalValue(String normalValue) {
        this.normalValue = normalValue;
    }
}
