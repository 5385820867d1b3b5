// Stand-in for the maker's spec SDK com.xiaomi.ai.api.intent.IntentionAction3Option: a required entity and two optional ones.
package com.xiaomi.ai.api.intent;

import com.xiaomi.common.Optional;
import com.xiaomi.common.Pair;

import java.util.List;

public abstract class IntentionAction3Option<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>, C extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
    protected IntentionAction3Option(A entity) {
        super(entity);
    }

    public abstract Pair<String, Optional<B>> __2();

    public abstract Pair<String, Optional<C>> __3();

    @Override
    protected List<Pair<String, IntentionEntity<?, ?>>> entityNames() {
        List<Pair<String, IntentionEntity<?, ?>>> names = super.entityNames();
        append(__2(), names);
        append(__3(), names);
        return names;
    }
}
