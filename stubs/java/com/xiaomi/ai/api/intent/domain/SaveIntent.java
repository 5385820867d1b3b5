// Stand-in for the maker's spec SDK entity com.xiaomi.ai.api.intent.domain.SaveIntent: a request to save something.
package com.xiaomi.ai.api.intent.domain;

import com.fasterxml.jackson.databind.JsonNode;
import com.xiaomi.ai.api.intent.IntentionEntity;
import com.xiaomi.ai.api.intent.general;
import com.xiaomi.common.Optional;

public class SaveIntent extends IntentionEntity<general, general> {
    public SaveIntent() {
        super(new general());
    }

    public static SaveIntent read(JsonNode node, Optional<String> prop) {
        return readEntity(new SaveIntent(), node, prop);
    }

    public static JsonNode write(SaveIntent entity) {
        return writeEntity(entity);
    }
}
