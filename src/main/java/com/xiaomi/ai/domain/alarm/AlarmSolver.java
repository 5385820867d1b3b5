package com.xiaomi.ai.domain.alarm;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.intent.Intention;
import com.xiaomi.ai.api.intent.IntentionInfo;
import com.xiaomi.ai.api.intent.SelfRelation;
import com.xiaomi.ai.domain.alarm.parser.Parser;
import com.xiaomi.ai.domain.alarm.parser.Semantic;
import com.xiaomi.ai.domain.alarm.parser.enumConst.SlotType;
import com.xiaomi.ai.domain.alarm.parser.enumConst.intents;
import com.xiaomi.ai.domain.alarm.parser.slot.AlarmSlot;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Joins the alarm parser to the NLU core: a query becomes an EdgeIntention carrying the semantic
 * (intent and slots) as its answer, and the provider turns that back into instructions.
 */
public class AlarmSolver {
    public static final String DOMAIN = "alarm";

    private final Parser parser;
    private final AlarmProvider provider;

    public AlarmSolver(Parser parser, AlarmProvider provider) {
        this.parser = parser;
        this.provider = provider;
    }

    public String getDomain() {
        return DOMAIN;
    }

    /**
     * A query the grammar covers scores 1, any other 0.
     */
    public EdgeIntention parseFor3_0(EdgeRequestProps props) {
        long timestamp = System.currentTimeMillis();
        Semantic semantic = parser.parse(props.getQuery(), props.getRequestId());
        EdgeIntention intention = new EdgeIntention();
        intention.setDomain(DOMAIN);
        intention.setScore(intents.other().equals(semantic.intent()) ? 0 : 1);
        intention.setProb(intention.getScore());
        ObjectNode answer = toJson(semantic);
        // Duckling read the times against this moment; the provider reckons from it too.
        answer.put("timestamp", timestamp);
        intention.setAnswer(answer);
        // The spec intention the client keeps in its session, by which a later event shared with
        // another domain (Application.CheckAppsFailed) comes back here.
        IntentionInfo info = new IntentionInfo(DOMAIN, props.getQuery(), intention.getScore());
        intention.setIntentsWithRelation(new SelfRelation(new Intention<>(semantic.intent().name(), info,
                answer.get("slots"), "Utilities", "Alarm", UUID.randomUUID().toString())));
        return intention;
    }

    public EdgeResponse provideFor3_0(EdgeIntention intention, EdgeRequestProps props) {
        JsonNode answer = intention.getAnswer();
        return provider.provide(fromJson(props.getQuery(), answer), answer.path("timestamp").asLong(), props);
    }

    static ObjectNode toJson(Semantic semantic) {
        ObjectNode node = APIUtils.getObjectMapper().createObjectNode();
        node.put("intent", semantic.intent().name());
        ObjectNode slots = node.putObject("slots");
        for (AlarmSlot slot : semantic.slots().values()) {
            ObjectNode value = slots.putObject(slot.slotType().name());
            putText(value, "token", slot.token());
            putText(value, "norm_token", slot.norm_token());
            putText(value, "skill_value", slot.skill_value());
            putText(value, "property", slot.property());
        }
        return node;
    }

    /** A field without a value is left out; the intent's serializer takes no nulls. */
    private static void putText(ObjectNode node, String field, String text) {
        if (text != null) {
            node.put(field, text);
        }
    }

    static Semantic fromJson(String query, JsonNode node) {
        Map<SlotType, AlarmSlot> slots = new LinkedHashMap<>();
        JsonNode slotNodes = node.path("slots");
        for (Iterator<String> names = slotNodes.fieldNames(); names.hasNext(); ) {
            String name = names.next();
            JsonNode value = slotNodes.get(name);
            SlotType type = SlotType.valueOf(name);
            slots.put(type, new AlarmSlot(type, text(value, "token"), text(value, "norm_token"),
                    text(value, "skill_value"), text(value, "property")));
        }
        return new Semantic(query, intents.fromAct(node.path("intent").asText(null)), slots);
    }

    private static String text(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }
}
