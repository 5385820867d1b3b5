/*
 * Input to EosProcessor.predict: the query text is checked against look-and-talk rules and turned
 * into model ids and mask, the VAD packet id selects cached audio features, and the context string
 * is parsed for on-screen items.
 */
package com.xiaomi.ai.eos.entity;

public class EosRequest {
    private String query;
    private int vadPacketId;
    private String context;

    public EosRequest(){}

    /**
     * Leaves context null.
     */
    public EosRequest(String query, int vadPacketId){
        this.query = query;
        this.vadPacketId = vadPacketId;
    }

    public EosRequest(String query, int vadPacketId, String context){
        this.query = query;
        this.vadPacketId = vadPacketId;
        this.context = context;
    }

    public String getContext() {
        return context;
    }

    public String getQuery() {
        return query;
    }

    public int getVadPacketId() {
        return vadPacketId;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setVadPacketId(int vadPacketId) {
        this.vadPacketId = vadPacketId;
    }
}
