/*
 * Holds alternative intentions as a list of single-intention relations. intents() flattens them,
 * in list order, into one new list with one entry per SelfRelation.
 */
package com.xiaomi.ai.api.intent;

import java.util.ArrayList;
import java.util.List;

public class OrRelation extends IntentsWithRelation {
    private List<SelfRelation> selfRelations;

    public OrRelation(List<SelfRelation> selfRelations) {
        this.selfRelations = selfRelations;
    }

    @Override
    public List<Intention> intents() {
        ArrayList<Intention> intentions = new ArrayList<>();
        for (SelfRelation relation: selfRelations) {
            intentions.addAll(relation.intents());
        }
        return intentions;
    }

    public List<SelfRelation> getSelfRelations() {
        return selfRelations;
    }
}
