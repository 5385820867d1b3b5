// Stand-in for the maker's spec SDK com.xiaomi.ai.api.intent.AndThenRelation: relations that follow one another.
package com.xiaomi.ai.api.intent;

import java.util.ArrayList;
import java.util.List;

public class AndThenRelation extends IntentsWithRelation {
    private final List<IntentsWithRelation> relations;

    public AndThenRelation(List<IntentsWithRelation> relations) {
        this.relations = relations;
    }

    public IntentsWithRelation[] getRelations() {
        return relations.toArray(new IntentsWithRelation[0]);
    }

    @Override
    public List<Intention> intents() {
        List<Intention> intentions = new ArrayList<>();
        for (IntentsWithRelation relation : relations) {
            intentions.addAll(relation.intents());
        }
        return intentions;
    }
}
