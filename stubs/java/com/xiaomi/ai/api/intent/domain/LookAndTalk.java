// Stand-in for the maker's spec SDK entity com.xiaomi.ai.api.intent.domain.LookAndTalk: a screen element the user looks at and names.
package com.xiaomi.ai.api.intent.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.xiaomi.ai.api.intent.DomainType;
import com.xiaomi.ai.api.intent.IntentionEntity;
import com.xiaomi.ai.api.intent.Slot;
import com.xiaomi.ai.api.intent.general;
import com.xiaomi.common.Optional;

/** Not generic: its caller (uicontroller.provider.Provider) uses it as a plain type. */
public class LookAndTalk extends IntentionEntity<general, general> {
    public enum IntentEnum {
        Click, Slide
    }

    public enum TextType {
        Text, Direction
    }

    /** A page and the ids of the controls matched on it. */
    public static class PageItem implements DomainType {
        @JsonProperty("page_id")
        private Slot<String> pageId;
        @JsonProperty("matched_info")
        private Slot<String> matchedInfo;

        public Slot getPageId() {
            return pageId;
        }

        public Slot<String> getMatchedInfo() {
            return matchedInfo;
        }
    }

    /** A piece of the query and what kind of text it is. */
    public static class MatchText implements DomainType {
        @JsonProperty("value")
        private String value;
        @JsonProperty("text_type")
        private TextType textType;

        public String getValue() {
            return value;
        }

        public TextType getTextType() {
            return textType;
        }
    }

    private Slot<IntentEnum> subIntent;
    private Slot<PageItem> matchedControls;
    private Optional<Slot<MatchText>> matchText = Optional.empty();

    public LookAndTalk() {
        super(new general());
    }

    public Slot<IntentEnum> getSubIntent() {
        return subIntent;
    }

    public LookAndTalk setSubIntent(Slot<IntentEnum> subIntent) {
        this.subIntent = subIntent;
        return this;
    }

    public Slot<PageItem> getMatchedControls() {
        return matchedControls;
    }

    public LookAndTalk setMatchedControls(Slot<PageItem> matchedControls) {
        this.matchedControls = matchedControls;
        return this;
    }

    public Optional<Slot<MatchText>> getMatchText() {
        return matchText;
    }

    public LookAndTalk setMatchText(Slot<MatchText> matchText) {
        this.matchText = Optional.ofNullable(matchText);
        return this;
    }

    public static LookAndTalk read(JsonNode node, Optional<String> prop) {
        return readEntity(new LookAndTalk(), node, prop);
    }

    public static JsonNode write(LookAndTalk entity) {
        return writeEntity(entity);
    }
}
