/*
 * Deprecated holder for the last NLP result and the time it was stored.
 */
package com.xiaomi.ai.edge.common.model;

import org.json.JSONObject;

/**
 * 端侧request 的结合上下文的session
 */
@Deprecated
public class EdgeRequestSession {
    private JSONObject data;
    private long lastUpdateTime;//data 数据更新的时间，单位毫秒


    /**
     * A non-null result stamps the current epoch milliseconds; null resets the time to 0, so 0
     * means no result is stored.
     */
    public void setLastNlpResult(JSONObject data) {
        this.data = data;
        if (data != null) {
            lastUpdateTime = System.currentTimeMillis();
        } else {
            lastUpdateTime = 0;
        }

    }

    public JSONObject getLastNlpResult() {
        return data;
    }

    public long getLastNlpResultUpdateTime() {
        return this.lastUpdateTime;
    }
}
