/*
 * Pass-through slot aggregator: aggregate hands back the very list it was given, so every
 * candidate value of a slot is kept. One lazily built instance is shared through double-checked
 * locking on a volatile field.
 */
package com.xiaomi.ai.nlp.lattice.slot;

import com.xiaomi.ai.nlp.lattice.entity.Entity;
import com.xiaomi.ai.nlp.lm.util.Pair;

import java.util.List;

public class DefaultSlotAggregator implements SlotAggregator{
    private static volatile DefaultSlotAggregator instance = null;

    public static SlotAggregator getInstance() {
        if (null == instance) {
            synchronized (DefaultSlotAggregator.class) {
                if (null == instance) {
                    instance = new DefaultSlotAggregator();
                }
            }
        }
        return instance;
    }

    private DefaultSlotAggregator() {

    }

    @Override
    public List<Pair<Entity, String>> aggregate(List<Pair<Entity, String>> pairs) {
        // Returns the same list object rather than a copy, so callers see every pair in its
        // original order.
        return pairs;
    }
}
