// Stand-in for the maker's spec SDK namespace "Nlp" (payload types and enums).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.ContextPayload;
import com.xiaomi.ai.api.common.EventPayload;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;


public class Nlp {
    @NamespaceName(namespace = "Nlp", name = "AuxiliaryIntention")
    public static class AuxiliaryIntention implements InstructionPayload {

        public AuxiliaryIntention() {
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

        public IntentsWithRelation() {
        }
    }

    @NamespaceName(namespace = "Nlp", name = "LocalStrategy")
    public static class LocalStrategy implements InstructionPayload {

        public LocalStrategy() {
        }
    }

    public enum LocalStrategyType {
        PHONE_CALL
    }

    @NamespaceName(namespace = "Nlp", name = "OfflineSession")
    public static class OfflineSession implements ContextPayload {

        public OfflineSession() {
        }
    }

    public static class OfflineSessionItemInfo {

        public OfflineSessionItemInfo() {
        }
    }

    @NamespaceName(namespace = "Nlp", name = "Request")
    public static class Request implements EventPayload {

        public Request() {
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

        public TimeIntention() {
        }
    }

    @NamespaceName(namespace = "Nlp", name = "UploadDialogState")
    public static class UploadDialogState implements EventPayload {

        public UploadDialogState() {
        }
    }
}
