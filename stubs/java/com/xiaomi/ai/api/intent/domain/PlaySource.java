// Stand-in for the maker's spec SDK entity com.xiaomi.ai.api.intent.domain.PlaySource: a play source asked about.
package com.xiaomi.ai.api.intent.domain;

import com.fasterxml.jackson.databind.JsonNode;
import com.xiaomi.ai.api.intent.IntentionEntity;
import com.xiaomi.ai.api.intent.Slot;
import com.xiaomi.ai.api.intent.general;
import com.xiaomi.common.Optional;

public class PlaySource extends IntentionEntity<general, general> {
    public enum ContentType {
        Name, Artist, Episode
    }

    private Optional<Slot<ContentType>> aboutSlot = Optional.empty();
    private Optional<Slot<String>> keyword = Optional.empty();

    public PlaySource() {
        super(new general());
    }

    public Optional<Slot<ContentType>> getAboutSlot() {
        return aboutSlot;
    }

    public PlaySource setAboutSlot(Slot<ContentType> aboutSlot) {
        this.aboutSlot = Optional.ofNullable(aboutSlot);
        return this;
    }

    public Optional<Slot<String>> getKeyword() {
        return keyword;
    }

    public PlaySource setKeyword(Slot<String> keyword) {
        this.keyword = Optional.ofNullable(keyword);
        return this;
    }

    public static PlaySource read(JsonNode node, Optional<String> prop) {
        return readEntity(new PlaySource(), node, prop);
    }

    public static JsonNode write(PlaySource entity) {
        return writeEntity(entity);
    }
}
