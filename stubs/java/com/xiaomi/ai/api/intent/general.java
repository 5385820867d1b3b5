// Stand-in for the maker's spec SDK com.xiaomi.ai.api.intent.general: the plain sub-type of an entity (no sub-type named).
package com.xiaomi.ai.api.intent;

import com.fasterxml.jackson.databind.JsonNode;

public class general implements EntityType {
    public static general read(JsonNode node) {
        return new general();
    }

    public static JsonNode write(general self) {
        return IntentionEntity.writeSlotFields(self);
    }
}
