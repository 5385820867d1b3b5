// Stand-in for the maker's spec SDK namespace "General" (payload types and enums).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.ContextPayload;
import com.xiaomi.ai.api.common.EventPayload;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;


public class General {
    public static class ContextDeleteItem {

        public ContextDeleteItem() {
        }
    }

    @NamespaceName(namespace = "General", name = "ContextUpdate")
    public static class ContextUpdate implements EventPayload {

        public ContextUpdate() {
        }
    }

    @NamespaceName(namespace = "General", name = "Push")
    public static class Push implements InstructionPayload {

        public Push() {
        }
    }

    @NamespaceName(namespace = "General", name = "QueryClientStatus")
    public static class QueryClientStatus implements InstructionPayload {

        public QueryClientStatus() {
        }
    }

    public enum QueryItem {
        REMAINING_BATTERY
    }

    @NamespaceName(namespace = "General", name = "RequestState")
    public static class RequestState implements ContextPayload {

        public RequestState() {
        }
    }

    @NamespaceName(namespace = "General", name = "UpdateGlobalContexts")
    public static class UpdateGlobalContexts implements EventPayload {

        public UpdateGlobalContexts() {
        }
    }
}
