// Stand-in for the maker's spec SDK com.xiaomi.ai.api.common.EventHeader: header of an event or context.
package com.xiaomi.ai.api.common;

public class EventHeader extends MessageHeader {
    public EventHeader() {
    }

    public EventHeader(String namespace, String name) {
        super(namespace, name);
    }

    @Override
    public EventHeader setId(String id) {
        super.setId(id);
        return this;
    }
}
