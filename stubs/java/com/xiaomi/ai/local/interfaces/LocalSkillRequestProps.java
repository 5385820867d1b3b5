package com.xiaomi.ai.local.interfaces;

import com.xiaomi.ai.api.Settings;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.common.ContextPayload;
import com.xiaomi.common.Optional;

import java.util.List;

/**
 * Stand-in for the local-skill SDK's skill request props: request id, client info, the client's
 * contexts and, optionally, the device (app id, user agent).
 */
public class LocalSkillRequestProps {
    private String requestId;
    private Settings.ClientInfo clientInfo;
    private List<Context<ContextPayload>> contexts;
    private Optional<DeviceInfo> deviceInfo = Optional.empty();

    public String getRequestId() {
        return requestId;
    }

    public LocalSkillRequestProps setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public Settings.ClientInfo getClientInfo() {
        return clientInfo;
    }

    public LocalSkillRequestProps setClientInfo(Settings.ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
        return this;
    }

    public List<Context<ContextPayload>> getContexts() {
        return contexts;
    }

    public LocalSkillRequestProps setContexts(List<Context<ContextPayload>> contexts) {
        this.contexts = contexts;
        return this;
    }

    public Optional<DeviceInfo> getDeviceInfo() {
        return deviceInfo;
    }

    public LocalSkillRequestProps setDeviceInfo(Optional<DeviceInfo> deviceInfo) {
        this.deviceInfo = deviceInfo;
        return this;
    }

    public static class DeviceInfo {
        private String appId;
        private String userAgent;

        public String getAppId() {
            return appId;
        }

        public DeviceInfo setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public String getUserAgent() {
            return userAgent;
        }

        public DeviceInfo setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }
    }
}
