/*
 * Mutable bean describing one domain's reading of a request: score and prob, domain name, intents
 * with relations, dialog state, an answer JSON and tracking JSON. EdgeAnswerInterfaceV4.parse
 * returns it, and the same object is passed back into provide.
 */
package com.xiaomi.ai.edge.common.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.xiaomi.ai.api.intent.IntentsWithRelation;
import com.xiaomi.ai.api.intent.dialog;

public class EdgeIntention {
    /**
     * score and prob stay 0.0 until set; this class enforces no range on either.
     */
    private double score;
    private double prob;
    private String domain;
    private IntentsWithRelation intentsWithRelation;
    private dialog.DialogState dialogState;
    private JsonNode answer;
    private JsonNode trackInfo;

    @Override
    public String toString() {
        // Includes only score, domain, intents and trackInfo, so prob, dialogState and answer
        // never appear in text built from this.
        return "EdgeIntention{" +
                "score=" + score +
                ", domain='" + domain + '\'' +
                ", intentsWithRelation=" + intentsWithRelation +
                ", trackInfo=" + trackInfo +
                '}';
    }

    public JsonNode getAnswer() {
        return answer;
    }

    public dialog.DialogState getDialogState() {
        return dialogState;
    }

    public String getDomain() {
        return domain;
    }

    public IntentsWithRelation getIntentsWithRelation() {
        return intentsWithRelation;
    }

    public double getProb() {
        return prob;
    }

    public double getScore() {
        return score;
    }

    public JsonNode getTrackInfo() {
        return trackInfo;
    }

    public void setAnswer(JsonNode answer) {
        this.answer = answer;
    }

    public void setDialogState(dialog.DialogState dialogState) {
        this.dialogState = dialogState;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setIntentsWithRelation(IntentsWithRelation intentsWithRelation) {
        this.intentsWithRelation = intentsWithRelation;
    }

    public void setProb(double prob) {
        this.prob = prob;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setTrackInfo(JsonNode trackInfo) {
        this.trackInfo = trackInfo;
    }
}
