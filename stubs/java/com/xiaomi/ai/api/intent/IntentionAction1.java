// Stand-in for the maker's spec SDK com.xiaomi.ai.api.intent.IntentionAction1: an action with one required entity, "object".
package com.xiaomi.ai.api.intent;

import com.xiaomi.common.Pair;

import java.util.List;

public abstract class IntentionAction1<A extends IntentionEntity<?, ?>> extends IntentionAction {
    private final A entity;

    protected IntentionAction1(A entity) {
        this.entity = entity;
    }

    /** The first entity and its slot key, "object" unless the action names it otherwise. */
    public Pair<String, A> __1() {
        return new Pair<>("object", entity);
    }

    @Override
    protected List<Pair<String, IntentionEntity<?, ?>>> entityNames() {
        List<Pair<String, IntentionEntity<?, ?>>> names = super.entityNames();
        Pair<String, A> first = __1();
        names.add(new Pair<>(first.left, first.right));
        return names;
    }
}
