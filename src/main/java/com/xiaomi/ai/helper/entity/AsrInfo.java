/*
 * Wraps the NbestInfo of one recognition result; predict treats a null AsrInfo or null NbestInfo
 * as no n-best data.
 */
package com.xiaomi.ai.helper.entity;

public class AsrInfo {

    private NbestInfo nbestInfo;

    public AsrInfo() {
    }

    public AsrInfo(NbestInfo nbestInfo) {
        this.nbestInfo = nbestInfo;
    }

    public NbestInfo getNbestInfo() {
        return nbestInfo;
    }

    public void setNbestInfo(NbestInfo nbestInfo) {
        this.nbestInfo = nbestInfo;
    }
}
