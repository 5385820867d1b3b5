/*
 * Declares an arbitration step that maps EdgeRequestProps to a Result, on top of the
 * EdgeInitInterface lifecycle. Result is a plain mutable bean holding a label, its category, a
 * list of domain names and tracking JSON. Every field stays null until set.
 */
package com.xiaomi.ai.edge.common.model;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

public interface EdgeArbitrator  extends EdgeInitInterface {
    Result arbitrator(EdgeRequestProps requestProps);

    public class Result {
        private String label;
        private String labelCategory;
        /**
         * The getter returns the stored list reference as set by the implementation.
         */
        private List<String> domains;
        private JsonNode trackInfo;

        public List<String> getDomains() {
            return domains;
        }

        public String getLabel() {
            return label;
        }

        public String getLabelCategory() {
            return labelCategory;
        }

        public JsonNode getTrackInfo() {
            return trackInfo;
        }

        public void setDomains(List<String> domains) {
            this.domains = domains;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setLabelCategory(String labelCategory) {
            this.labelCategory = labelCategory;
        }

        public void setTrackInfo(JsonNode trackInfo) {
            this.trackInfo = trackInfo;
        }
    }
}
