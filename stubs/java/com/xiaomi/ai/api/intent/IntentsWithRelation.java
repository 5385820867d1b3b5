// Stand-in for the maker's spec SDK com.xiaomi.ai.api.intent.IntentsWithRelation: intentions and how they relate.
package com.xiaomi.ai.api.intent;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

@JsonSerialize(using = IntentsWithRelationSerializer.class)
@JsonDeserialize(using = IntentsWithRelationDeSerializer.class)
public abstract class IntentsWithRelation {
    public abstract List<Intention> intents();
}
