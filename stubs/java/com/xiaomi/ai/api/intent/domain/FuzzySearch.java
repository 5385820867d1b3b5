// Stand-in for the maker's spec SDK entity com.xiaomi.ai.api.intent.domain.FuzzySearch: a fuzzy search.
package com.xiaomi.ai.api.intent.domain;

import com.fasterxml.jackson.databind.JsonNode;
import com.xiaomi.ai.api.intent.EntityType;
import com.xiaomi.ai.api.intent.IntentionEntity;
import com.xiaomi.ai.api.intent.general;
import com.xiaomi.common.Optional;

@SuppressWarnings("unchecked")
public class FuzzySearch<T extends EntityType> extends IntentionEntity<T, general> {
    public FuzzySearch() {
        super((T) new general());
    }

    public static FuzzySearch read(JsonNode node, Optional<String> prop) {
        return readEntity(new FuzzySearch(), node, prop);
    }

    public static JsonNode write(FuzzySearch entity) {
        return writeEntity(entity);
    }
}
