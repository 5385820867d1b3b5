/*
 * Holds one ad monitor record: a request URL, click and show URLs, an extra string, a numeric id
 * and a timestamp, filled through setters and read back through getters. The uploader requests
 * getUrl and uses getRecordId to delete or mark the stored row, and isValid accepts a record only
 * when url, clickUrl and showUrl are all non-empty.
 */
package com.xiaomi.onetrack.a.model;

import android.text.TextUtils;

import com.xiaomi.onetrack.util.Logger2;

public final class AdMonitorRecord {
    /**
     * clickUrl, showUrl and extra start as empty strings while url starts null; TextUtils.isEmpty
     * treats both as empty, so a fresh record fails isValid.
     */
    private String clickUrl = "";
    private String extra = "";
    private int recordId;
    private String showUrl = "";
    private long timestamp;
    private String url;

    public final String getClickUrl() {
        return this.clickUrl;
    }

    public final String getExtra() {
        return this.extra;
    }

    public final int getRecordId() {
        return this.recordId;
    }

    public final String getShowUrl() {
        return this.showUrl;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final String getUrl() {
        return this.url;
    }

    public final boolean isValid() {
        try {
            if (!TextUtils.isEmpty(this.url) && !TextUtils.isEmpty(this.clickUrl) && !TextUtils.isEmpty(this.showUrl)) {
                return true;
            }
        } catch (Exception e) {
            Logger2.log("AdMonitor", "check AdMonitor isValid error:" + e.getMessage());
        }
        return false;
    }

    public final void setClickUrl(String str) {
        this.clickUrl = str;
    }

    public final void setExtra(String str) {
        this.extra = str;
    }

    public final void setRecordId(int i) {
        this.recordId = i;
    }

    public final void setShowUrl(String str) {
        this.showUrl = str;
    }

    public final void setTimestamp(long j) {
        this.timestamp = j;
    }

    public final void setUrl(String str) {
        this.url = str;
    }
}
