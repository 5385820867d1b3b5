// Stand-in for the maker's spec SDK entity com.xiaomi.ai.api.intent.domain.MusicSound: music and sound.
package com.xiaomi.ai.api.intent.domain;

import com.fasterxml.jackson.databind.JsonNode;
import com.xiaomi.ai.api.intent.EntityType;
import com.xiaomi.ai.api.intent.IntentionEntity;
import com.xiaomi.ai.api.intent.Slot;
import com.xiaomi.ai.api.intent.general;
import com.xiaomi.common.Optional;

public class MusicSound<T extends EntityType> extends IntentionEntity<T, general> {
    public static class combination implements EntityType {
    }

    private Optional<Slot<String>> trunkQuery = Optional.empty();

    public MusicSound(T entityType) {
        super(entityType);
    }

    public Optional<Slot<String>> getTrunkQuery() {
        return trunkQuery;
    }

    public MusicSound<T> setTrunkQuery(Slot<String> trunkQuery) {
        this.trunkQuery = Optional.ofNullable(trunkQuery);
        return this;
    }

    public static MusicSound read(JsonNode node, Optional<String> prop) {
        return readEntity(new MusicSound<>(newEntityType(MusicSound.class, prop)), node, prop);
    }

    public static JsonNode write(MusicSound entity) {
        return writeEntity(entity);
    }
}
