/*
 * Tracks one slot: its name, candidate values, a type label, whether it is required, and
 * liveTimes, the number of turns since its values were last set. setValues, and setValue with a
 * non-empty string, reset liveTimes to 0, while inherit builds the next turn's copy with the age
 * raised by one. Only a single value counts as resolved: getValue returns it when exactly one
 * value is present.
 */
package com.xiaomi.ai.dialog.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SlotState {
    private String slot;
    private List<String> values;
    private String slotType;
    private boolean required;

    private int liveTimes;//首次出现时置零

    /**
     * Copies the value list so the copy can be edited independently; liveTimes is kept as is, not
     * reset.
     */
    public SlotState(SlotState rhs) {
        this.slot = rhs.slot;
        this.values = new ArrayList<>(rhs.values);
        this.slotType = rhs.slotType;
        this.required = rhs.required;
        this.liveTimes = rhs.liveTimes;
    }

    public static SlotState inherit(SlotState previous) {
        SlotState slotState = new SlotState();

        slotState.slot = previous.slot;
        slotState.values = new ArrayList<>(previous.values);
        slotState.slotType = previous.slotType;
        slotState.required = previous.required;
        // Example: liveTimes 2 with values ["x"] becomes 3; with no values the age resets to 0.
        slotState.liveTimes = previous.values.isEmpty() ? 0 : previous.liveTimes + 1;

        return slotState;
    }

    public String getValue() {
        // Zero values and several values both give "", so this can't tell ambiguity from absence;
        // use getValues or isEmpty for that.
        return values.size() == 1 ? values.get(0) : "";
    }

    public void setValue(String value) {
        // An empty string leaves values and liveTimes unchanged, and null throws
        // NullPointerException here. The stored list is fixed-size, since it comes from
        // Arrays.asList.
        if (!value.isEmpty()) {
            setValues(Arrays.asList(value));
        }
    }

    public void setValues(List<String> values) {
        this.values = values;
        this.liveTimes = 0;
    }

    /**
     * The list is stored by reference.
     */
    public SlotState(String slot, List<String> values, String slotType, boolean required) {
        this.slot = slot;
        this.values = values;
        this.slotType = slotType;
        this.required = required;
        this.liveTimes = 0;
    }

    public SlotState(String slot, String slotType, boolean required) {
        this(slot, new ArrayList<>(), slotType, required);
    }

    /**
     * Used only by inherit, which overwrites every field.
     */
    private SlotState() {
        this.slot = "";
        this.values = new ArrayList<>();
        this.slotType = "";
        this.required = false;
        this.liveTimes = 0;
    }

    public int getLiveTimes() {
        return liveTimes;
    }

    public String getSlot() {
        return slot;
    }

    public String getSlotType() {
        return slotType;
    }

    public List<String> getValues() {
        return values;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public boolean isRequired() {
        return required;
    }

    public void setLiveTimes(int liveTimes) {
        this.liveTimes = liveTimes;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setSlotType(String slotType) {
        this.slotType = slotType;
    }
}
