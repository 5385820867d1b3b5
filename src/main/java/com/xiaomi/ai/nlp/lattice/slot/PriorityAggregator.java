/*
 * Keeps only the candidate values of a slot whose entity type has the best (smallest) rank in a
 * static type-to-rank table. The table is filled by the private constructor. That constructor runs
 * once, through the double-checked getInstance, before any instance exists. As a result the table
 * is complete by the time aggregate can be called. Ties at the best rank are all kept, in input
 * order.
 */
package com.xiaomi.ai.nlp.lattice.slot;

import com.xiaomi.ai.nlp.lattice.entity.Entity;
import com.xiaomi.ai.nlp.lattice.entity.EntityType;
import com.xiaomi.ai.nlp.lm.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PriorityAggregator implements SlotAggregator {
    private static volatile PriorityAggregator instance = null;
    private static final int LOW_PRIORITY = 100;
    /**
     * Every entity type that reaches aggregate must be listed here, because the looked-up Integer
     * is unboxed to int.
     */
    private static Map<EntityType, Integer> priMap = new HashMap<>();

    private PriorityAggregator() {
        // smaller value means higher priority
        priMap.put(EntityType.INIT_PARSED_ENTITY, 1);
        priMap.put(EntityType.ALIAS_ENTITY, 2);
        priMap.put(EntityType.QC_PARSED_ENTITY, 3);
        priMap.put(EntityType.TRANSFORM_PARSED_ENTITY, 4);
        // Types sharing a rank tie with one another, so values of these types found together for a
        // slot are all kept.
        priMap.put(EntityType.MERGE_PARSED_ENTITY, 4);
        priMap.put(EntityType.NORM_PARSED_ENTITY, 4);
        priMap.put(EntityType.CONSTRAINT_PARSED_ENTITY, 4);
        priMap.put(EntityType.HINTS_PARSED_ENTITY, 4);
        priMap.put(EntityType.PRIORITY_ENTITY, 4);
        priMap.put(EntityType.BIGRAM_ENTITY, 4);
        priMap.put(EntityType.FACTOID_PARSED_ENTITY, 5);
        priMap.put(EntityType.NUMBER_NAME, 5);
        priMap.put(EntityType.FUZZY_SYLLABLES_ENTITY, 6);
    }

    public static SlotAggregator getInstance() {
        if (null == instance) {
            synchronized (PriorityAggregator.class) {
                if (null == instance) {
                    instance = new PriorityAggregator();
                }

            }
        }
        return instance;
    }

    @Override
    public List<Pair<Entity, String>> aggregate(List<Pair<Entity, String>> pairs) {
        List<Pair<Entity, String>> ret = new ArrayList<>();
        // Starts above every rank in the table (all are 6 or less), so the first pair always
        // becomes the current best; an empty input gives an empty list.
        int bestPri = LOW_PRIORITY;
        for (Pair<Entity, String> p : pairs) {
            int curPri = priMap.get(p.getLeft().getEntity2Type());
            // A strictly better rank discards what was collected so far. For ranks [4, 2, 4, 2],
            // the list goes [p0], then [p1], stays [p1], and ends as [p1, p3].
            if (curPri < bestPri) {
                ret.clear();
                ret.add(p);
                bestPri = curPri;
            } else if (curPri == bestPri){
                ret.add(p);
            }
        }

        return ret;
    }
}
