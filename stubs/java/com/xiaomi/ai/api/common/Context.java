// Stand-in for the maker's spec SDK com.xiaomi.ai.api.common.Context: a context header and its payload.
package com.xiaomi.ai.api.common;

public class Context<T extends ContextPayload> extends Message<T> {
    private EventHeader header;

    public Context() {
    }

    public Context(EventHeader header, T payload) {
        super(payload);
        this.header = header;
    }

    @Override
    public EventHeader getHeader() {
        return header;
    }
}
