/*
 * A directed, scored link between two lattice nodes, created by the lattice and filled in by its
 * Viterbi passes with a score and a JSON info object. The endpoints are fixed, while score and
 * info are replaced on each scoring pass. getRenderInfo turns info into a copy whose values are
 * all strings, for display.
 */
package com.xiaomi.ai.nlp.lattice.lattice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.Objects;

public class Edge {

    protected final Node fromNode;
    protected final Node toNode;
    protected double score;
    protected JsonObject info;

    Edge(Node fromNode, Node toNode, double score) {
        this.score = score;
        this.fromNode = fromNode;
        this.toNode = toNode;
        this.info = new JsonObject();
    }

    /**
     * Numeric primitives become three-decimal strings read as float, e.g. -2.34567 gives "-2.346";
     * every other value is copied through getAsString.
     */
    public JsonObject getRenderInfo() {
        JsonObject obj = new JsonObject();
        for (Map.Entry<String, JsonElement> kv : info.entrySet()) {
            if (!(Objects.requireNonNull(kv.getValue()) instanceof JsonPrimitive) || !kv.getValue().getAsJsonPrimitive().isNumber()) {
                obj.addProperty(kv.getKey(), kv.getValue().getAsString());
            } else {
                obj.addProperty(kv.getKey(), String.format("%.3f", kv.getValue().getAsFloat()));
            }
        }
        return obj;
    }

    public Node getFromNode() {
        return fromNode;
    }

    public JsonObject getInfo() {
        return info;
    }

    public double getScore() {
        return score;
    }

    public Node getToNode() {
        return toNode;
    }

    public void setInfo(JsonObject info) {
        this.info = info;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
