/*
 * Holds one ranked intention result: its query, domain, action, scores and JSON details. compareTo
 * orders intentions by descending score, so sorting a list puts the highest-scoring intention
 * first.
 */
package com.xiaomi.ai.nlp.lattice.intention;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BaseIntention implements Comparable<BaseIntention> {

    private String query;
    private String domain;
    private double score; // ranking score; higher scores sort first
    private String action;
    private boolean complete;
    private double prob;
    private JsonArray optIntentions;
    private JsonObject debugInfo; // debug 信息
    private JsonObject intentionInfo; // 意图的详情信息

    /**
     * Copies field by field, so the three JSON members are shared with the source rather than
     * duplicated, and a change made through one intention shows in the other.
     */
    public BaseIntention(BaseIntention intention) {
        this.query = intention.query;
        this.domain = intention.domain;
        this.score = intention.score;
        this.action = intention.action;
        this.complete = intention.complete;
        this.prob = intention.prob;
        this.optIntentions = intention.optIntentions;
        this.debugInfo = intention.debugInfo;
        this.intentionInfo = intention.intentionInfo;
    }

    @Override
    public int compareTo(BaseIntention intention) {
        return Double.compare(intention.score, this.score);
    }

    /**
     * Starts with empty detail and debug objects, while the other references stay null.
     */
    public BaseIntention() {
        this.intentionInfo = new JsonObject();
        this.debugInfo = new JsonObject();
    }
}
