package com.xiaomi.ai.domain.alarm.base;

/**
 * The request facts the processors read besides the intention: the request id for logging and the
 * client's version code.
 */
public class ParamPackage {
    private final String requestId;
    private final long clientVersion;

    public ParamPackage(String requestId, long clientVersion) {
        this.requestId = requestId;
        this.clientVersion = clientVersion;
    }

    public String requestId() {
        return requestId;
    }

    public long clientVersion() {
        return clientVersion;
    }
}
