/*
 * Holds the data of one request as plain fields with getters and setters, without checks.
 * timestamp defaults to 0. The device and context start non-null but can be replaced with null
 * through their setters.
 */
package com.xiaomi.ai.edge.common.model;

/**
 * The environment of one request: ids, the client's user agent, the device and the context sent
 * along. The device and the context are created with the env, so callers can fill them at once.
 */
public class EdgeRequestEnv {
    private String requestId;
    private String userAgent;
    private String appId;
    private String appName;
    private String deviceId;
    /**
     * TimeIntentionUtil passes this as the reference time when it resolves time words, so an unset
     * value means 0.
     */
    private long timestamp;
    private EdgeRequestDevice device = new EdgeRequestDevice();
    private EdgeRequestContext context = new EdgeRequestContext();

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public EdgeRequestDevice getDevice() {
        return device;
    }

    /**
     * This can set null. The hot-query conditions read getDevice() and check it for null before
     * use.
     */
    public void setDevice(EdgeRequestDevice device) {
        this.device = device;
    }

    public EdgeRequestContext getContext() {
        return context;
    }

    public void setContext(EdgeRequestContext context) {
        this.context = context;
    }

    @Override
    public String toString() {
        // appName, timestamp and context are left out of the printed form.
        return "EdgeRequestEnv{requestId=" + requestId + ", appId=" + appId + ", deviceId=" + deviceId
                + ", userAgent=" + userAgent + ", device=" + device + '}';
    }
}
