// Stand-in for the maker's spec SDK entity com.xiaomi.ai.api.intent.domain.Feedback: user feedback.
package com.xiaomi.ai.api.intent.domain;

import com.fasterxml.jackson.databind.JsonNode;
import com.xiaomi.ai.api.intent.EntityType;
import com.xiaomi.ai.api.intent.IntentionEntity;
import com.xiaomi.ai.api.intent.general;
import com.xiaomi.common.Optional;

public class Feedback<T extends EntityType> extends IntentionEntity<T, general> {
    public static class defect implements EntityType {
    }

    public static class swear implements EntityType {
    }

    public Feedback(T entityType) {
        super(entityType);
    }

    public static Feedback read(JsonNode node, Optional<String> prop) {
        return readEntity(new Feedback<>(newEntityType(Feedback.class, prop)), node, prop);
    }

    public static JsonNode write(Feedback entity) {
        return writeEntity(entity);
    }
}
