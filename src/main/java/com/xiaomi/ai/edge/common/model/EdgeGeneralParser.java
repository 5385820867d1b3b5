/*
 * Declares a parsing step that turns EdgeRequestProps into a Result carrying intents with their
 * relations plus tracking JSON, alongside the EdgeInitInterface lifecycle. Result is a bare
 * mutable bean whose fields stay null until set.
 */
package com.xiaomi.ai.edge.common.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.xiaomi.ai.api.intent.IntentsWithRelation;

public interface EdgeGeneralParser extends EdgeInitInterface {
    Result parse(EdgeRequestProps requestProps);

    public class Result {
        private IntentsWithRelation intentsWithRelation;
        private JsonNode trackInfo;

        public IntentsWithRelation getIntentsWithRelation() {
            return intentsWithRelation;
        }

        public JsonNode getTrackInfo() {
            return trackInfo;
        }

        public void setIntentsWithRelation(IntentsWithRelation intentsWithRelation) {
            this.intentsWithRelation = intentsWithRelation;
        }

        public void setTrackInfo(JsonNode trackInfo) {
            this.trackInfo = trackInfo;
        }
    }
}
