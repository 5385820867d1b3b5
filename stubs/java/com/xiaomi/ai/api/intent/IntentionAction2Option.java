// Stand-in for the maker's spec SDK com.xiaomi.ai.api.intent.IntentionAction2Option: a required entity and an optional second.
package com.xiaomi.ai.api.intent;

import com.xiaomi.common.Optional;
import com.xiaomi.common.Pair;

import java.util.List;

public abstract class IntentionAction2Option<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
    protected IntentionAction2Option(A entity) {
        super(entity);
    }

    public abstract Pair<String, Optional<B>> __2();

    @Override
    protected List<Pair<String, IntentionEntity<?, ?>>> entityNames() {
        List<Pair<String, IntentionEntity<?, ?>>> names = super.entityNames();
        append(__2(), names);
        return names;
    }
}
