package com.xiaomi.ai.domain.defaultapp.parser;

import java.util.Optional;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * One slot of a smartApp Semantic: its name, the words of the query it covers, their normal form,
 * and its span [start, end) in query units (a CJK character or a run of Latin letters and digits).
 */
public class Slot {

    private final String name;
    private final String token;
    private final String normToken;
    private final int start;
    private final int end;

    public Slot(String name, String token, String normToken, int start, int end) {
        this.name = name;
        this.token = token;
        this.normToken = normToken;
        this.start = start;
        this.end = end;
    }

    public String name() {
        return name;
    }

    public String token() {
        return token;
    }

    public Optional<String> normToken() {
        return Optional.ofNullable(normToken);
    }

    public int start() {
        return start;
    }

    public int end() {
        return end;
    }

    public ObjectNode toJson() {
        ObjectNode json = JsonNodeFactory.instance.objectNode();
        json.put("name", name);
        json.put("token", token);
        json.put("norm_token", normToken);
        json.put("start", start);
        json.put("end", end);
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
