// Stand-in for the maker's spec SDK com.xiaomi.ai.api.intent.dialog: the dialog state a skill hands back and gets again
// next turn. Its JSON fields are those of the core com.xiaomi.ai.dialog.common.DialogState, so DialogStateUtil converts both ways.
package com.xiaomi.ai.api.intent;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.xiaomi.common.Optional;

public class dialog {
    public enum DialogAct {
        INFORM, REQUEST, SELECT, CONFIRM, AFFIRM, DENY, NEGATE, INVOKE, API_SUCCESS, CANCEL, CLOSE, EXIT, UNKNOWN
    }

    public static class QueryIntention {
        @JsonProperty("domain")
        private String domain;
        @JsonProperty("intent")
        private String intent;
        @JsonProperty("act")
        private DialogAct act;
        @JsonProperty("slotValues")
        private JsonNode slotValues;
        @JsonProperty("score")
        private float score;
        @JsonProperty("isMultiTurn")
        private boolean isMultiTurn;
        @JsonProperty("dialogStatus")
        private DialogStatus dialogStatus;

        public QueryIntention() {
        }

        public QueryIntention(String domain, String intent, DialogAct act, float score, boolean isMultiTurn) {
            this.domain = domain;
            this.intent = intent;
            this.act = act;
            this.score = score;
            this.isMultiTurn = isMultiTurn;
        }

        public String getDomain() {
            return domain;
        }

        public String getIntent() {
            return intent;
        }

        public DialogAct getAct() {
            return act;
        }

        public float getScore() {
            return score;
        }

        public boolean isMultiTurn() {
            return isMultiTurn;
        }

        public DialogStatus getDialogStatus() {
            return dialogStatus;
        }

        public QueryIntention setDialogStatus(DialogStatus dialogStatus) {
            this.dialogStatus = dialogStatus;
            return this;
        }
    }

    public static class DialogState {
        @JsonProperty("query")
        private String query;
        @JsonProperty("queryIntention")
        private QueryIntention queryIntention;
        @JsonProperty("taskState")
        private JsonNode taskState;
        @JsonProperty("systemActions")
        private JsonNode systemActions;
        @JsonProperty("response")
        private String response;
        @JsonProperty("unexpectedTimes")
        private JsonNode unexpectedTimes;
        @JsonProperty("askTimes")
        private Integer askTimes;

        public String getQuery() {
            return query;
        }

        public DialogState setQuery(String query) {
            this.query = query;
            return this;
        }

        public Optional<QueryIntention> getQueryIntention() {
            return Optional.ofNullable(queryIntention);
        }

        public DialogState setQueryIntention(QueryIntention queryIntention) {
            this.queryIntention = queryIntention;
            return this;
        }

        public String getResponse() {
            return response;
        }

        public DialogState setResponse(String response) {
            this.response = response;
            return this;
        }

        public DialogState setAskTimes(int askTimes) {
            this.askTimes = askTimes;
            return this;
        }
    }
}
