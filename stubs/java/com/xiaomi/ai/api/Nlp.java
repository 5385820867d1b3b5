// Stand-in for the maker's spec SDK namespace "Nlp" (understanding: requests, answers, sessions).
package com.xiaomi.ai.api;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.common.ContextPayload;
import com.xiaomi.ai.api.common.EventPayload;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;
import com.xiaomi.common.Optional;

import java.util.List;

public class Nlp {
    @NamespaceName(namespace = "Nlp", name = "AuxiliaryIntention")
    public static class AuxiliaryIntention implements InstructionPayload {
        private IntentionType type;

        public AuxiliaryIntention() {
        }

        public IntentionType getType() {
            return type;
        }

        public AuxiliaryIntention setType(IntentionType type) {
            this.type = type;
            return this;
        }
    }

    @NamespaceName(namespace = "Nlp", name = "EventACK")
    public static class EventACK implements InstructionPayload {
        public EventACK() {
        }
    }

    @NamespaceName(namespace = "Nlp", name = "FinishAnswer")
    public static class FinishAnswer implements InstructionPayload {
        public FinishAnswer() {
        }
    }

    public enum IntentionType {
        PHONE
    }

    @NamespaceName(namespace = "Nlp", name = "IntentsWithRelation")
    public static class IntentsWithRelation implements InstructionPayload {
        private ObjectNode intent;
        private Optional<List<com.xiaomi.ai.api.intent.dialog.DialogState>> dialogStates = Optional.empty();
        private Optional<List<com.xiaomi.ai.api.intent.dialog.DialogState>> parserScoreDialogStates = Optional.empty();

        public IntentsWithRelation() {
        }

        public ObjectNode getIntent() {
            return intent;
        }

        public IntentsWithRelation setIntent(ObjectNode intent) {
            this.intent = intent;
            return this;
        }

        public Optional<List<com.xiaomi.ai.api.intent.dialog.DialogState>> getDialogStates() {
            return dialogStates;
        }

        public IntentsWithRelation setDialogStates(List<com.xiaomi.ai.api.intent.dialog.DialogState> dialogStates) {
            this.dialogStates = Optional.ofNullable(dialogStates);
            return this;
        }

        public Optional<List<com.xiaomi.ai.api.intent.dialog.DialogState>> getParserScoreDialogStates() {
            return parserScoreDialogStates;
        }

        public IntentsWithRelation setParserScoreDialogStates(List<com.xiaomi.ai.api.intent.dialog.DialogState> parserScoreDialogStates) {
            this.parserScoreDialogStates = Optional.ofNullable(parserScoreDialogStates);
            return this;
        }
    }

    @NamespaceName(namespace = "Nlp", name = "LocalStrategy")
    public static class LocalStrategy implements InstructionPayload {
        private LocalStrategyType strategyType;
        private List<String> instructionIds;

        public LocalStrategy() {
        }

        public LocalStrategyType getStrategyType() {
            return strategyType;
        }

        public LocalStrategy setStrategyType(LocalStrategyType strategyType) {
            this.strategyType = strategyType;
            return this;
        }

        public List<String> getInstructionIds() {
            return instructionIds;
        }

        public LocalStrategy setInstructionIds(List<String> instructionIds) {
            this.instructionIds = instructionIds;
            return this;
        }
    }

    public enum LocalStrategyType {
        PHONE_CALL
    }

    @NamespaceName(namespace = "Nlp", name = "OfflineSession")
    public static class OfflineSession implements ContextPayload {
        private List<OfflineSessionItemInfo> data;
        private Optional<Long> clientTimestamp = Optional.empty();

        public OfflineSession() {
        }

        public List<OfflineSessionItemInfo> getData() {
            return data;
        }

        public OfflineSession setData(List<OfflineSessionItemInfo> data) {
            this.data = data;
            return this;
        }

        public Optional<Long> getClientTimestamp() {
            return clientTimestamp;
        }

        public OfflineSession setClientTimestamp(long clientTimestamp) {
            this.clientTimestamp = Optional.ofNullable(clientTimestamp);
            return this;
        }
    }

    public static class OfflineSessionItemInfo {
        private Optional<String> requestId = Optional.empty();
        private Long timestamp;
        private Optional<SourceType> sourceType = Optional.empty();
        private Optional<ObjectNode> intention = Optional.empty();
        private Optional<ArrayNode> answer = Optional.empty();
        private Optional<ArrayNode> instructions = Optional.empty();
        private Optional<List<com.xiaomi.ai.api.intent.dialog.DialogState>> dialogStates = Optional.empty();
        private Optional<List<com.xiaomi.ai.api.intent.dialog.DialogState>> parserScoreDialogStates = Optional.empty();
        private boolean duplexRejected;

        public OfflineSessionItemInfo() {
        }

        public Optional<String> getRequestId() {
            return requestId;
        }

        public OfflineSessionItemInfo setRequestId(String requestId) {
            this.requestId = Optional.ofNullable(requestId);
            return this;
        }

        /** A plain value: SoundboxControlFacadeV3 subtracts it from the clock. */
        public Long getTimestamp() {
            return timestamp;
        }

        public OfflineSessionItemInfo setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Optional<SourceType> getSourceType() {
            return sourceType;
        }

        public OfflineSessionItemInfo setSourceType(SourceType sourceType) {
            this.sourceType = Optional.ofNullable(sourceType);
            return this;
        }

        public Optional<ObjectNode> getIntention() {
            return intention;
        }

        public OfflineSessionItemInfo setIntention(ObjectNode intention) {
            this.intention = Optional.ofNullable(intention);
            return this;
        }

        public Optional<ArrayNode> getAnswer() {
            return answer;
        }

        public OfflineSessionItemInfo setAnswer(ArrayNode answer) {
            this.answer = Optional.ofNullable(answer);
            return this;
        }

        public Optional<ArrayNode> getInstructions() {
            return instructions;
        }

        public OfflineSessionItemInfo setInstructions(ArrayNode instructions) {
            this.instructions = Optional.ofNullable(instructions);
            return this;
        }

        public Optional<List<com.xiaomi.ai.api.intent.dialog.DialogState>> getDialogStates() {
            return dialogStates;
        }

        public OfflineSessionItemInfo setDialogStates(List<com.xiaomi.ai.api.intent.dialog.DialogState> dialogStates) {
            this.dialogStates = Optional.ofNullable(dialogStates);
            return this;
        }

        public Optional<List<com.xiaomi.ai.api.intent.dialog.DialogState>> getParserScoreDialogStates() {
            return parserScoreDialogStates;
        }

        public OfflineSessionItemInfo setParserScoreDialogStates(List<com.xiaomi.ai.api.intent.dialog.DialogState> parserScoreDialogStates) {
            this.parserScoreDialogStates = Optional.ofNullable(parserScoreDialogStates);
            return this;
        }

        public boolean isDuplexRejected() {
            return duplexRejected;
        }

        public OfflineSessionItemInfo setDuplexRejected(boolean duplexRejected) {
            this.duplexRejected = duplexRejected;
            return this;
        }
    }

    @NamespaceName(namespace = "Nlp", name = "Request")
    public static class Request implements EventPayload {
        private String query;
        private Optional<Settings.TtsConfig> tts = Optional.empty();

        public Request() {
        }

        public Request(String query) {
            this.query = query;
        }

        public String getQuery() {
            return query;
        }

        public Request setQuery(String query) {
            this.query = query;
            return this;
        }

        public Optional<Settings.TtsConfig> getTts() {
            return tts;
        }

        public Request setTts(Settings.TtsConfig tts) {
            this.tts = Optional.ofNullable(tts);
            return this;
        }
    }

    public enum SourceType {
        UNKNOWN, OFFLINE_ASR_OFFLINE_NLP, OFFLINE_ASR_ONLINE_NLP, ONLINE_ASR_OFFLINE_NLP, ONLINE_ASR_ONLINE_NLP
    }

    @NamespaceName(namespace = "Nlp", name = "StartAnswer")
    public static class StartAnswer implements InstructionPayload {
        public StartAnswer() {
        }
    }

    public enum TimeAction {
        EXIST
    }

    public static class TimeIntention {
        private TimeAction action;
        private Optional<Boolean> solarLunarTrans = Optional.empty();
        private Optional<Boolean> isConfirmDateOrFestival = Optional.empty();

        public TimeIntention() {
        }

        public TimeIntention(TimeAction action) {
            this.action = action;
        }

        public TimeAction getAction() {
            return action;
        }

        public TimeIntention setAction(TimeAction action) {
            this.action = action;
            return this;
        }

        public Optional<Boolean> isSolarLunarTrans() {
            return solarLunarTrans;
        }

        public TimeIntention setSolarLunarTrans(boolean solarLunarTrans) {
            this.solarLunarTrans = Optional.ofNullable(solarLunarTrans);
            return this;
        }

        public Optional<Boolean> isConfirmDateOrFestival() {
            return isConfirmDateOrFestival;
        }

        public TimeIntention setIsConfirmDateOrFestival(boolean isConfirmDateOrFestival) {
            this.isConfirmDateOrFestival = Optional.ofNullable(isConfirmDateOrFestival);
            return this;
        }
    }

    @NamespaceName(namespace = "Nlp", name = "UploadDialogState")
    public static class UploadDialogState implements EventPayload {
        private Optional<String> lastRequestId = Optional.empty();
        private List<com.xiaomi.ai.api.intent.dialog.DialogState> dialogStates;

        public UploadDialogState() {
        }

        public Optional<String> getLastRequestId() {
            return lastRequestId;
        }

        public UploadDialogState setLastRequestId(String lastRequestId) {
            this.lastRequestId = Optional.ofNullable(lastRequestId);
            return this;
        }

        public List<com.xiaomi.ai.api.intent.dialog.DialogState> getDialogStates() {
            return dialogStates;
        }

        public UploadDialogState setDialogStates(List<com.xiaomi.ai.api.intent.dialog.DialogState> dialogStates) {
            this.dialogStates = dialogStates;
            return this;
        }
    }
}
