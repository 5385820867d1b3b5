// Stand-in for the maker's spec SDK namespace "Execution" (request execution control).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.ContextPayload;
import com.xiaomi.ai.api.common.EventPayload;
import com.xiaomi.ai.api.common.NamespaceName;

import java.util.List;

public class Execution {
    public enum RequestControlType {
        NLP, TTS, TTS_STREAM
    }

    @NamespaceName(namespace = "Execution", name = "RequestControl")
    public static class RequestControl implements EventPayload, ContextPayload {
        private List<RequestControlType> disabled;

        public RequestControl() {
        }

        public List<RequestControlType> getDisabled() {
            return disabled;
        }

        public RequestControl setDisabled(List<RequestControlType> disabled) {
            this.disabled = disabled;
            return this;
        }
    }
}
