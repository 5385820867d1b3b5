package com.xiaomi.ai.nlp.factoid.entities;

import com.google.gson.JsonObject;
import com.xiaomi.ai.nlp.factoid.FactoidEntity;

import java.util.List;

/**
 * A span of the query that a parser recognised. start and end are character offsets into the
 * query (end exclusive); in a parse result the entity stands for its tag, e.g. "<Number>".
 */
public abstract class Entity {
    protected int start;
    protected int end;
    protected String text;

    public Entity(int start, int end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getText() {
        return text;
    }

    public abstract String getEntityTag();

    public abstract List<FactoidEntity> toFactoidEntity();

    public abstract JsonObject toJson();

    protected JsonObject basicJsonFields() {
        JsonObject json = new JsonObject();
        json.addProperty("type", getEntityTag());
        json.addProperty("start", start);
        json.addProperty("end", end);
        json.addProperty("text", text);
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
