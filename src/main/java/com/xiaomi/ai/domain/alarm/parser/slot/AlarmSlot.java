/*
 * Holds one slot as five final fields set once in the constructor; Semantic never changes a slot
 * but builds a new AlarmSlot for each change. Equality and hash code cover all five fields, so
 * slots act as values.
 */
package com.xiaomi.ai.domain.alarm.parser.slot;

import com.xiaomi.ai.domain.alarm.parser.enumConst.SlotType;

import java.util.Objects;

/**
 * One slot of an alarm semantic: the text as heard, its normalised text, the value a skill reads
 * (the Duckling JSON for times) and a free property. Immutable.
 */
public final class AlarmSlot {
    private final SlotType slotType;
    private final String token;
    private final String norm_token;
    /**
     * Semantic.getValue prefers this field over norm_token and token, and Semantic.setRawValue
     * sets it to null.
     */
    private final String skill_value;
    private final String property;

    public AlarmSlot(SlotType slotType, String token, String norm_token, String skill_value, String property) {
        this.slotType = slotType;
        this.token = token;
        this.norm_token = norm_token;
        this.skill_value = skill_value;
        this.property = property;
    }

    public SlotType slotType() {
        return slotType;
    }

    public String token() {
        return token;
    }

    public String norm_token() {
        return norm_token;
    }

    public String skill_value() {
        return skill_value;
    }

    public String property() {
        return property;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AlarmSlot)) {
            return false;
        }
        AlarmSlot other = (AlarmSlot) o;
        // Objects.equals counts two nulls as equal, so two slots with the same type and token and
        // nothing else set are equal.
        return slotType == other.slotType && Objects.equals(token, other.token)
                && Objects.equals(norm_token, other.norm_token) && Objects.equals(skill_value, other.skill_value)
                && Objects.equals(property, other.property);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields equals compares, so equal slots always hash alike in maps
        // and sets.
        return Objects.hash(slotType, token, norm_token, skill_value, property);
    }

    @Override
    public String toString() {
        return "AlarmSlot(" + slotType + "," + token + "," + norm_token + "," + skill_value + "," + property + ")";
    }
}
