// Stand-in for the maker's spec SDK entity com.xiaomi.ai.api.intent.domain.CorrectIntent: a correction of the last answer.
package com.xiaomi.ai.api.intent.domain;

import com.fasterxml.jackson.databind.JsonNode;
import com.xiaomi.ai.api.intent.IntentionEntity;
import com.xiaomi.ai.api.intent.general;
import com.xiaomi.common.Optional;

public class CorrectIntent extends IntentionEntity<general, general> {
    public CorrectIntent() {
        super(new general());
    }

    public static CorrectIntent read(JsonNode node, Optional<String> prop) {
        return readEntity(new CorrectIntent(), node, prop);
    }

    public static JsonNode write(CorrectIntent entity) {
        return writeEntity(entity);
    }
}
