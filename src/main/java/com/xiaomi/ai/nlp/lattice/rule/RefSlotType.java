package com.xiaomi.ai.nlp.lattice.rule;

/** The type a rule element's ref_slot_type names. */
public enum RefSlotType {
    STRING,
    INTEGER
}
