// Stand-in for the maker's spec SDK com.xiaomi.ai.api.intent.IntentionAction: an action over named entities.
package com.xiaomi.ai.api.intent;

import com.xiaomi.common.Optional;
import com.xiaomi.common.Pair;

import java.util.ArrayList;
import java.util.List;

public abstract class IntentionAction {
    /** The entities by slot key, in the order the action name lists them. */
    protected List<Pair<String, IntentionEntity<?, ?>>> entityNames() {
        return new ArrayList<>();
    }

    /** Adds an optional entity when it is present. */
    protected <E extends IntentionEntity<?, ?>> void append(Pair<String, Optional<E>> entity,
                                                            List<Pair<String, IntentionEntity<?, ?>>> names) {
        if (entity.right != null && entity.right.isPresent()) {
            names.add(new Pair<>(entity.left, entity.right.get()));
        }
    }

    /** E.g. "SendAction<object@PhoneCall[video],to@PhoneContacts>", with category and sub-category when registered. */
    public action.ActionName actionName() {
        List<Pair<String, action.EntityName>> entities = new ArrayList<>();
        for (Pair<String, IntentionEntity<?, ?>> entity : entityNames()) {
            entities.add(new Pair<>(entity.left, new action.EntityName(entity.right.getClass().getSimpleName(),
                    entity.right.entityTypeName())));
        }
        return action.ActionName.newInstance(getClass().getSimpleName(), entities);
    }
}
