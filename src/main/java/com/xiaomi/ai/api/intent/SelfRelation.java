/*
 * Wraps exactly one intention as a relation. intents() builds a fresh one-element list on each
 * call, so changing the returned list leaves this relation unchanged.
 */
package com.xiaomi.ai.api.intent;

import java.util.ArrayList;
import java.util.List;

public class SelfRelation extends IntentsWithRelation {
    private Intention intent;

    public SelfRelation(Intention intent) {
        this.intent = intent;
    }

    @Override
    public List<Intention> intents() {
        ArrayList<Intention> intentions = new ArrayList<>(1);
        intentions.add(intent);
        return intentions;
    }

    public Intention getIntent() {
        return intent;
    }
}
