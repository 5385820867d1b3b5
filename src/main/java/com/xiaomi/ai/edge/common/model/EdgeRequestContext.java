/*
 * Collects the context sent to the edge side and serializes it with toJSON: privacy and resource
 * flags, installed apps, last answer, device status, foreground app and a list of phone
 * instructions. toJSON starts from EdgeJsonUtils.toJsonString(this), then puts the org.json-typed
 * fields under snake_case keys. Each is added only when non-null, or for items only when
 * non-empty.
 */
package com.xiaomi.ai.edge.common.model;

import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.edge.common.util.EdgeJsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 送给端侧的上下文
 */
public class EdgeRequestContext {

    /**
     * 用户是否允许数据私密性的
     */
    private boolean userAllowPrivacy = false;
    /**
     * 端侧家居数据加载完毕（本地缓存或者云加载）
     */
    private boolean waitUntilResourceLoaded = false;
    /**
     * 车机安装的app应用
     */
    private JSONArray installedApps = null;
    /**
     * 上一轮回答
     */
    private JSONObject lastAnswer = null;

    /**
     * Starts empty and grows only at its end through setLastAuxiliaryIntentionOfPhone or through
     * the array returned by getItems.
     */
    private JSONArray items = new JSONArray();

    /**
     * 车机发送的设备状态json
     */
    JSONObject deviceStatus = null;

    /**
     * 车机发送的前台应用
     */
    JSONObject forcegroundApp = null;

    /**
     * Ignores null. The instruction's toString() must be JSON object text; otherwise the
     * JSONException is printed and nothing is appended.
     */
    public void setLastAuxiliaryIntentionOfPhone(Instruction intention) {
        if (null == intention) {
            return;
        }
        int index = items.length();
        try {
            items.put(index, new JSONObject(intention.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject toJSON() {
        try {
            // Any failure here prints the stack trace and makes the method return null, so callers
            // must handle null.
            JSONObject json = new JSONObject(EdgeJsonUtils.toJsonString(this));
            if (lastAnswer != null) {
                // put replaces any value the serializer already wrote under the same key.
                json.put("last_answer", lastAnswer);
            }
            if (deviceStatus != null) {
                json.put("device_status", deviceStatus);
            }
            if (forcegroundApp != null) {
                json.put("forceground_app", forcegroundApp);
            }
            if (installedApps != null) {
                json.put("installed_apps", installedApps);
            }
            // An empty list adds no items key here.
            if (items.length() > 0) {
                json.put("items", items);
            }
            return json;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public JSONObject getDeviceStatus() {
        return deviceStatus;
    }

    public JSONObject getForcegroundApp() {
        return forcegroundApp;
    }

    public JSONArray getInstalledApps() {
        return installedApps;
    }

    @Deprecated
    public JSONArray getItems() {
        return items;
    }

    public JSONObject getLastAnswer() {
        return lastAnswer;
    }

    public boolean isUserAllowPrivacy() {
        return userAllowPrivacy;
    }

    public boolean isWaitUntilResourceLoaded() {
        return waitUntilResourceLoaded;
    }

    public void setDeviceStatus(JSONObject deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setForcegroundApp(JSONObject forcegroundApp) {
        this.forcegroundApp = forcegroundApp;
    }

    public void setInstalledApps(JSONArray installedApps) {
        this.installedApps = installedApps;
    }

    public void setLastAnswer(JSONObject lastAnswer) {
        this.lastAnswer = lastAnswer;
    }

    public void setUserAllowPrivacy(boolean userAllowPrivacy) {
        this.userAllowPrivacy = userAllowPrivacy;
    }

    public void setWaitUntilResourceLoaded(boolean waitUntilResourceLoaded) {
        this.waitUntilResourceLoaded = waitUntilResourceLoaded;
    }
}
