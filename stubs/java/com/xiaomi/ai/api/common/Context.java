// Stand-in for the maker's spec SDK com.xiaomi.ai.api.common.Context: a context header and its payload.
package com.xiaomi.ai.api.common;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class Context<T extends ContextPayload> extends Message {
    private EventHeader header;

    public Context() {
    }

    public Context(EventHeader header, T payload) {
        super(payload);
        this.header = header;
    }

    /** A context inside a payload (e.g. UpdateGlobalContexts items) is read back by its name too. */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static Context<?> fromJson(JsonNode node) throws IOException {
        return APIUtils.readContext(node);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getPayload() {
        return (T) payload;
    }

    @Override
    public EventHeader getHeader() {
        return header;
    }
}
