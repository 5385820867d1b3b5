/*
 * Input to one predict call: the recognised query, the packet id where the utterance ends,
 * optional history and optional recognition details.
 */
package com.xiaomi.ai.helper.entity;

public class RejectionRequest {

    private String query;
    /**
     * End of the packet range whose cached features predict requests; the start of the range comes
     * from the processor, not from this request.
     */
    private int vadPacketId;
    /**
     * May be null; predict then treats the turn as having no previous query or type.
     */
    private RejectionHistory rejectionHistory;
    /**
     * May be null; predict then skips the n-best checks and builds the rule features with a null
     * n-best list.
     */
    private AsrInfo asrInfo;

    public RejectionRequest() {
    }

    public RejectionRequest(String query, int vadPacketId, RejectionHistory rejectionHistory, AsrInfo asrInfo) {
        this.query = query;
        this.vadPacketId = vadPacketId;
        this.rejectionHistory = rejectionHistory;
        this.asrInfo = asrInfo;
    }

    public AsrInfo getAsrInfo() {
        return asrInfo;
    }

    public String getQuery() {
        return query;
    }

    public RejectionHistory getRejectionHistory() {
        return rejectionHistory;
    }

    public int getVadPacketId() {
        return vadPacketId;
    }

    public void setAsrInfo(AsrInfo asrInfo) {
        this.asrInfo = asrInfo;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setRejectionHistory(RejectionHistory rejectionHistory) {
        this.rejectionHistory = rejectionHistory;
    }

    public void setVadPacketId(int vadPacketId) {
        this.vadPacketId = vadPacketId;
    }
}
