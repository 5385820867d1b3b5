/*
 * Carries one edge request: its id, query text and ASR score, app id, context list, client info,
 * two IntentsWithRelation results, an embedding map and the request environment.
 * EdgeAnswerInterfaceV4.parse and provide, EdgeArbitrator.arbitrator, EdgeGeneralParser.parse and
 * EdgePreTrainedEncoder.encode each take it as input. Fields are null, or 0.0 for asrScore, until
 * their setters run, and the setters return void rather than this.
 */
package com.xiaomi.ai.edge.common.model;

import com.xiaomi.ai.api.Settings;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.intent.IntentsWithRelation;

import java.util.List;
import java.util.Map;

public class EdgeRequestProps {
    private String requestId;
    private String query;
    private double asrScore;
    private String appid;
    private List<Context> contexts;
    private Settings.ClientInfo clientInfo;
    private IntentsWithRelation generalIR;
    private IntentsWithRelation lookAndTalkIR;
    /**
     * Same map type that EdgePreTrainedEncoder.Result.getEmbeddings returns.
     */
    private Map<String, Object> embedding;
    private EdgeRequestEnv requestEnv;

    @Override
    public String toString() {
        // Omits requestId, generalIR, lookAndTalkIR, embedding and requestEnv, so text built from
        // this does not show them.
        return "EdgeRequestProps{" +
                "query='" + query + '\'' +
                ", asrScore=" + asrScore +
                ", appid='" + appid + '\'' +
                ", contexts=" + contexts +
                ", clientInfo=" + clientInfo +
                '}';
    }

    public String getAppid() {
        return appid;
    }

    public double getAsrScore() {
        return asrScore;
    }

    public Settings.ClientInfo getClientInfo() {
        return clientInfo;
    }

    public List<Context> getContexts() {
        return contexts;
    }

    public Map<String, Object> getEmbedding() {
        return embedding;
    }

    public IntentsWithRelation getGeneralIR() {
        return generalIR;
    }

    public IntentsWithRelation getLookAndTalkIR() {
        return lookAndTalkIR;
    }

    public String getQuery() {
        return query;
    }

    public EdgeRequestEnv getRequestEnv() {
        return requestEnv;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAsrScore(double asrScore) {
        this.asrScore = asrScore;
    }

    public void setClientInfo(Settings.ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public void setContexts(List<Context> contexts) {
        this.contexts = contexts;
    }

    public void setEmbedding(Map<String, Object> embedding) {
        this.embedding = embedding;
    }

    public void setGeneralIR(IntentsWithRelation generalIR) {
        this.generalIR = generalIR;
    }

    public void setLookAndTalkIR(IntentsWithRelation lookAndTalkIR) {
        this.lookAndTalkIR = lookAndTalkIR;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setRequestEnv(EdgeRequestEnv requestEnv) {
        this.requestEnv = requestEnv;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
