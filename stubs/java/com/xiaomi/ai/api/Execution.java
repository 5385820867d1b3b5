// Stand-in for the maker's spec SDK namespace "Execution" (payload types and enums).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.ContextPayload;
import com.xiaomi.ai.api.common.EventPayload;
import com.xiaomi.ai.api.common.NamespaceName;


public class Execution {
    public enum RequestControlType {
        NLP, TTS, TTS_STREAM
    }

    @NamespaceName(namespace = "Execution", name = "RequestControl")
    public static class RequestControl implements EventPayload, ContextPayload {

        public RequestControl() {
        }
    }
}
