package com.xiaomi.ai.local.interfaces;

/**
 * Stand-in for the local-skill SDK's event request: props (who asks) and payload (the event).
 */
public class LocalEventRequest {
    private LocalEventRequestProps props;
    private LocalEventRequestPayload payload;

    public LocalEventRequestProps getProps() {
        return props;
    }

    public LocalEventRequest setProps(LocalEventRequestProps props) {
        this.props = props;
        return this;
    }

    public LocalEventRequestPayload getPayload() {
        return payload;
    }

    public LocalEventRequest setPayload(LocalEventRequestPayload payload) {
        this.payload = payload;
        return this;
    }
}
