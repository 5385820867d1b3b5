package com.xiaomi.ai.local.interfaces;

import com.xiaomi.ai.api.Settings;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.common.ContextPayload;

import java.util.List;

/**
 * Stand-in for the local-skill SDK's event request props: request id, client info and the
 * client's contexts.
 */
public class LocalEventRequestProps {
    private String requestId;
    private Settings.ClientInfo clientInfo;
    private List<Context<ContextPayload>> contexts;

    public String getRequestId() {
        return requestId;
    }

    public LocalEventRequestProps setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public Settings.ClientInfo getClientInfo() {
        return clientInfo;
    }

    public LocalEventRequestProps setClientInfo(Settings.ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
        return this;
    }

    public List<Context<ContextPayload>> getContexts() {
        return contexts;
    }

    public LocalEventRequestProps setContexts(List<Context<ContextPayload>> contexts) {
        this.contexts = contexts;
        return this;
    }
}
