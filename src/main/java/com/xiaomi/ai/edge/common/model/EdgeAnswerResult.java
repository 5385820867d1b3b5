/*
 * Mutable holder pairing two org.json objects: a response JSON and an event-info JSON. The
 * no-argument constructor leaves both null until the setters or the two-argument constructor fill
 * them.
 */
package com.xiaomi.ai.edge.common.model;

import org.json.JSONObject;

public class EdgeAnswerResult {
    private JSONObject edgeRespJS;
    private JSONObject edgeEventInfoJS;

    public EdgeAnswerResult() {

    }

    public EdgeAnswerResult(JSONObject edgeRespJS, JSONObject edgeEventInfoJS) {
        this.edgeRespJS = edgeRespJS;
        this.edgeEventInfoJS = edgeEventInfoJS;
    }

    public JSONObject getEdgeEventInfoJS() {
        return edgeEventInfoJS;
    }

    public JSONObject getEdgeRespJS() {
        return edgeRespJS;
    }

    public void setEdgeEventInfoJS(JSONObject edgeEventInfoJS) {
        this.edgeEventInfoJS = edgeEventInfoJS;
    }

    public void setEdgeRespJS(JSONObject edgeRespJS) {
        this.edgeRespJS = edgeRespJS;
    }
}
