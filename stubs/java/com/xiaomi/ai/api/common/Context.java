// Stand-in for the maker's spec SDK com.xiaomi.ai.api.common.Context: a context header and its payload.
package com.xiaomi.ai.api.common;

public class Context<T extends ContextPayload> extends Message {
    private EventHeader header;

    public Context() {
    }

    public Context(EventHeader header, T payload) {
        super(payload);
        this.header = header;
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
