package com.xiaomi.ai.nlp.lattice.slot;

import com.xiaomi.ai.nlp.lattice.entity.Entity;
import com.xiaomi.ai.nlp.lm.util.Pair;

import java.util.List;

/**
 * Chooses among the values a slot got on the best path. Implementations have a static
 * getInstance(), which SlotAggregatorRegister calls by reflection.
 */
public interface SlotAggregator {
    List<Pair<Entity, String>> aggregate(List<Pair<Entity, String>> pairs);
}
