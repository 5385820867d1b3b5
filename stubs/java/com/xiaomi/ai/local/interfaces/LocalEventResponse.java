package com.xiaomi.ai.local.interfaces;

/**
 * Stand-in for the local-skill SDK's event response: the request it answers, a status (0 is
 * success, as in ProviderResponse) and the payload.
 */
public class LocalEventResponse {
    private String requestId;
    private Integer stdStatus;
    private LocalEventResponsePayload payload;

    public String getRequestId() {
        return requestId;
    }

    public LocalEventResponse setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public Integer getStdStatus() {
        return stdStatus;
    }

    public LocalEventResponse setStdStatus(Integer stdStatus) {
        this.stdStatus = stdStatus;
        return this;
    }

    public LocalEventResponsePayload getPayload() {
        return payload;
    }

    public LocalEventResponse setPayload(LocalEventResponsePayload payload) {
        this.payload = payload;
        return this;
    }
}
