package com.xiaomi.ai.domain.alarm.parser;

import com.xiaomi.ai.domain.alarm.parser.enumConst.SlotType;
import com.xiaomi.ai.domain.alarm.parser.enumConst.intents;
import com.xiaomi.ai.domain.alarm.parser.slot.AlarmSlot;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The alarm parser's result: the query, its intent and at most one slot per type. Immutable; every
 * setter returns a new Semantic.
 */
public final class Semantic {
    private final String query;
    private final intents intent;
    private final Map<SlotType, AlarmSlot> slots;

    public Semantic(String query, intents intent, Map<SlotType, AlarmSlot> slots) {
        this.query = query;
        this.intent = intent;
        this.slots = Collections.unmodifiableMap(new LinkedHashMap<>(slots));
    }

    public String query() {
        return query;
    }

    public intents intent() {
        return intent;
    }

    public Map<SlotType, AlarmSlot> slots() {
        return slots;
    }

    public boolean exitSlotType(SlotType slotType) {
        return slots.containsKey(slotType);
    }

    public AlarmSlot getSlot(SlotType slotType) {
        return slots.get(slotType);
    }

    /**
     * The slot's text as heard, or defaultValue when the slot is absent.
     */
    public String getRawValue(SlotType slotType, String defaultValue) {
        AlarmSlot slot = slots.get(slotType);
        return slot == null || slot.token() == null ? defaultValue : slot.token();
    }

    /**
     * The value a skill reads: the skill value, else the normalised text, else the text.
     */
    public String getValue(SlotType slotType, String defaultValue) {
        AlarmSlot slot = slots.get(slotType);
        if (slot == null) {
            return defaultValue;
        }
        if (slot.skill_value() != null) {
            return slot.skill_value();
        }
        return slot.norm_token() != null ? slot.norm_token() : slot.token();
    }

    public Semantic setSlot(SlotType slotType, AlarmSlot slot) {
        Map<SlotType, AlarmSlot> copy = new LinkedHashMap<>(slots);
        copy.put(slotType, slot);
        return new Semantic(query, intent, copy);
    }

    public Semantic deleteSlot(SlotType slotType) {
        Map<SlotType, AlarmSlot> copy = new LinkedHashMap<>(slots);
        copy.remove(slotType);
        return new Semantic(query, intent, copy);
    }

    /**
     * Sets the slot's text; a former skill value no longer applies and goes.
     */
    public Semantic setRawValue(SlotType slotType, String token) {
        AlarmSlot old = slots.get(slotType);
        return setSlot(slotType, new AlarmSlot(slotType, token, null, null, old == null ? null : old.property()));
    }

    public Semantic setSkillValue(SlotType slotType, String skillValue) {
        AlarmSlot old = slots.get(slotType);
        if (old == null) {
            return setSlot(slotType, new AlarmSlot(slotType, null, null, skillValue, null));
        }
        return setSlot(slotType, new AlarmSlot(slotType, old.token(), old.norm_token(), skillValue, old.property()));
    }

    /**
     * Slots with no normalised text take their text as it.
     */
    public Semantic setAllNormToken() {
        Map<SlotType, AlarmSlot> copy = new LinkedHashMap<>();
        for (Map.Entry<SlotType, AlarmSlot> entry : slots.entrySet()) {
            AlarmSlot slot = entry.getValue();
            copy.put(entry.getKey(), slot.norm_token() != null ? slot
                    : new AlarmSlot(slot.slotType(), slot.token(), slot.token(), slot.skill_value(), slot.property()));
        }
        return new Semantic(query, intent, copy);
    }

    @Override
    public String toString() {
        return "Semantic(" + query + "," + intent + "," + slots.values() + ")";
    }
}
