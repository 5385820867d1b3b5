// Stand-in for the maker's spec SDK com.xiaomi.ai.api.common.Event: an event header, its payload and contexts.
package com.xiaomi.ai.api.common;

import java.util.ArrayList;
import java.util.List;

public class Event<T extends EventPayload> extends Message {
    private EventHeader header;
    private List<Context> context = new ArrayList<>();

    public Event() {
    }

    public Event(EventHeader header, T payload) {
        super(payload);
        this.header = header;
    }

    public Event(EventHeader header, T payload, List<? extends Context> contexts) {
        this(header, payload);
        if (contexts != null) {
            this.context.addAll(contexts);
        }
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

    public List<Context> getContexts() {
        return context;
    }

    public void addContext(Context item) {
        context.add(item);
    }
}
