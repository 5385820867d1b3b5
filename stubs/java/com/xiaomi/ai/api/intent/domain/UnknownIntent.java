// Stand-in for the maker's spec SDK entity com.xiaomi.ai.api.intent.domain.UnknownIntent: a kind of request the device does not handle.
package com.xiaomi.ai.api.intent.domain;

import com.fasterxml.jackson.databind.JsonNode;
import com.xiaomi.ai.api.intent.EntityType;
import com.xiaomi.ai.api.intent.IntentionEntity;
import com.xiaomi.ai.api.intent.general;
import com.xiaomi.common.Optional;

public class UnknownIntent<T extends EntityType> extends IntentionEntity<T, general> {
    public static class alarm implements EntityType {
    }

    public static class ancientPoem implements EntityType {
    }

    public static class appControl implements EntityType {
    }

    public static class arith implements EntityType {
    }

    public static class attraction implements EntityType {
    }

    public static class camera implements EntityType {
    }

    public static class composition implements EntityType {
    }

    public static class constellation implements EntityType {
    }

    public static class dictionary implements EntityType {
    }

    public static class findphone implements EntityType {
    }

    public static class joke implements EntityType {
    }

    public static class leisurefood implements EntityType {
    }

    public static class lottery implements EntityType {
    }

    public static class map implements EntityType {
    }

    public static class medical implements EntityType {
    }

    public static class michat implements EntityType {
    }

    public static class news implements EntityType {
    }

    public static class person implements EntityType {
    }

    public static class phoneCall implements EntityType {
    }

    public static class picture implements EntityType {
    }

    public static class recipe implements EntityType {
    }

    public static class restriction implements EntityType {
    }

    public static class shopping implements EntityType {
    }

    public static class songlist implements EntityType {
    }

    public static class sport implements EntityType {
    }

    public static class stock implements EntityType {
    }

    public static class systemControl implements EntityType {
    }

    public static class time implements EntityType {
    }

    public static class translation implements EntityType {
    }

    public static class transportTicket implements EntityType {
    }

    public static class voice implements EntityType {
    }

    public static class weather implements EntityType {
    }

    public UnknownIntent(T entityType) {
        super(entityType);
    }

    public static UnknownIntent read(JsonNode node, Optional<String> prop) {
        return readEntity(new UnknownIntent<>(newEntityType(UnknownIntent.class, prop)), node, prop);
    }

    public static JsonNode write(UnknownIntent entity) {
        return writeEntity(entity);
    }
}
