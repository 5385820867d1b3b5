// Stand-in for the maker's spec SDK com.xiaomi.ai.api.intent.IntentionAction2: an action with two required entities.
package com.xiaomi.ai.api.intent;

import com.xiaomi.common.Pair;

import java.util.List;

public abstract class IntentionAction2<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
    protected IntentionAction2(A entity) {
        super(entity);
    }

    public abstract Pair<String, B> __2();

    @Override
    protected List<Pair<String, IntentionEntity<?, ?>>> entityNames() {
        List<Pair<String, IntentionEntity<?, ?>>> names = super.entityNames();
        Pair<String, B> second = __2();
        if (second.right != null) {
            names.add(new Pair<>(second.left, second.right));
        }
        return names;
    }
}
