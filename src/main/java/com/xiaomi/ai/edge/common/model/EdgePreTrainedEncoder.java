/*
 * Declares an encoding step that turns EdgeRequestProps into a Result holding named embeddings and
 * tracking JSON. The embedding map has the same type that EdgeRequestProps.setEmbedding accepts.
 */
package com.xiaomi.ai.edge.common.model;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

public interface EdgePreTrainedEncoder extends EdgeInitInterface {
    Result encode(EdgeRequestProps requestProps);

    public class Result {
        private Map<String, Object> embeddings;
        private JsonNode trackInfo;

        public Map<String, Object> getEmbeddings() {
            return embeddings;
        }

        public JsonNode getTrackInfo() {
            return trackInfo;
        }

        public void setEmbeddings(Map<String, Object> embeddings) {
            this.embeddings = embeddings;
        }

        public void setTrackInfo(JsonNode trackInfo) {
            this.trackInfo = trackInfo;
        }
    }
}
