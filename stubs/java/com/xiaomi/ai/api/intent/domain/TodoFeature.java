// Stand-in for the maker's spec SDK entity com.xiaomi.ai.api.intent.domain.TodoFeature: a feature not done on the device.
package com.xiaomi.ai.api.intent.domain;

import com.fasterxml.jackson.databind.JsonNode;
import com.xiaomi.ai.api.intent.EntityType;
import com.xiaomi.ai.api.intent.IntentionEntity;
import com.xiaomi.ai.api.intent.general;
import com.xiaomi.common.Optional;

public class TodoFeature<T extends EntityType> extends IntentionEntity<T, general> {
    public static class game implements EntityType {
    }

    public static class phoneCall implements EntityType {
    }

    public TodoFeature(T entityType) {
        super(entityType);
    }

    public static TodoFeature read(JsonNode node, Optional<String> prop) {
        return readEntity(new TodoFeature<>(newEntityType(TodoFeature.class, prop)), node, prop);
    }

    public static JsonNode write(TodoFeature entity) {
        return writeEntity(entity);
    }
}
