/*
 * Carries the smartApp parser's reading and turns it into Jackson JSON. toJson writes query,
 * intent, a slots array built from each Slot's own toJson in list order, and confidence; toString
 * prints that JSON.
 */
package com.xiaomi.ai.domain.defaultapp.parser;

import com.xiaomi.ai.domain.defaultapp.parser.enums.intents;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import scala.collection.immutable.List;

/**
 * What the smartApp parser reads out of a query: the query, its intent, the slots (the app keyword
 * first) and how sure the parse is.
 */
public class Semantic {

    private final String query;
    private final intents intent;
    /**
     * A Scala immutable list; Parser turns its Java slot list into one with JavaConverters before
     * building a Semantic.
     */
    private final List<Slot> slot;
    /**
     * Parser passes 1.0 when a known app name filled the keyword slot and 0.8 when any other span
     * of the query did.
     */
    private final double confidence;

    public Semantic(String query, intents intent, List<Slot> slot, double confidence) {
        this.query = query;
        this.intent = intent;
        this.slot = slot;
        this.confidence = confidence;
    }

    public String query() {
        return query;
    }

    public intents intent() {
        return intent;
    }

    public List<Slot> slot() {
        return slot;
    }

    public double confidence() {
        return confidence;
    }

    public ObjectNode toJson() {
        ArrayNode slots = JsonNodeFactory.instance.arrayNode();
        // A Scala iterator is used because a Java for-each loop cannot walk a Scala list.
        scala.collection.Iterator<Slot> it = slot.iterator();
        while (it.hasNext()) {
            slots.add(it.next().toJson());
        }
        ObjectNode json = JsonNodeFactory.instance.objectNode();
        json.put("query", query);
        json.put("intent", intent.toString());
        json.set("slots", slots);
        json.put("confidence", confidence);
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
