/*
 * Extends a one-entity intention action with three more entities, B, C and D. A subclass supplies
 * each of them as a name paired with an optional value.
 */
package com.xiaomi.ai.api.intent;

import com.xiaomi.common.Optional;
import com.xiaomi.common.Pair;

import java.util.List;

public abstract class IntentionAction4Option<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>, C extends IntentionEntity<?, ?>, D extends IntentionEntity<?, ?>> extends IntentionAction1<A> {

    @Override
    protected List<Pair<String, IntentionEntity<?, ?>>> entityNames() {
        // Keeps the parent's entries first and appends those of __2, __3 and __4 in that order, so
        // list positions follow the type parameters.
        List<Pair<String, IntentionEntity<?, ?>>> rs = super.entityNames();
        append(__2(), rs);
        append(__3(), rs);
        append(__4(), rs);
        return rs;
    }

    public IntentionAction4Option(A entity) {
        super(entity);
    }

    public abstract Pair<String, Optional<B>> __2();

    public abstract Pair<String, Optional<C>> __3();

    public abstract Pair<String, Optional<D>> __4();
}
