// Stand-in for the maker's engine SDK com.xiaomi.ai.core.EventWrapper: an event with the JSON text it came from.
package com.xiaomi.ai.core;

import com.xiaomi.ai.api.common.Event;

public class EventWrapper {
    private final Event event;
    private final String original;

    public EventWrapper(Event event, String original) {
        this.event = event;
        this.original = original;
    }

    public Event getEvent() {
        return event;
    }

    public String getOriginal() {
        return original;
    }
}
