// Stand-in for the maker's spec SDK com.xiaomi.ai.api.intent.IntentsWithRelation: intentions and how they relate.
package com.xiaomi.ai.api.intent;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.xiaomi.common.Optional;

import java.util.List;

@JsonSerialize(using = IntentsWithRelationSerializer.class)
@JsonDeserialize(using = IntentsWithRelationDeSerializer.class)
public abstract class IntentsWithRelation {
    public abstract List<Intention> intents();

    /** The signature of the first intention ("Control.AppControl.OpenAction<object@App>"); empty when there is none. */
    public Optional<String> intentName() {
        List<Intention> intentions = intents();
        return intentions.isEmpty() || intentions.get(0) == null
                ? Optional.empty() : Optional.of(intentions.get(0).signature());
    }
}
