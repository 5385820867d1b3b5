package com.xiaomi.ai.domain.alarm.parser;

import com.xiaomi.ai.domain.alarm.parser.enumConst.SlotType;
import com.xiaomi.ai.domain.alarm.parser.enumConst.intents;
import com.xiaomi.ai.domain.alarm.parser.slot.AlarmSlot;
import com.xiaomi.ai.edge.answer.Domains;
import com.xiaomi.ai.edge.common.model.Inference;
import com.xiaomi.ai.edge.common.resource.EdgeUpdatedResourceLoader;
import com.xiaomi.ai.nlu.JSGFClient;
import com.xiaomi.ai.nlu.Slot;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.collection.JavaConverters;

/**
 * Reads one query into a raw Semantic with the alarm grammar (alarm/JSGF_ALARM.zip): the act gives
 * the intent, slot_ rules the slots, and tags (e.g. action:timer) slots without a span.
 */
public class SingleRoundParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(SingleRoundParser.class);

    private final JSGFClient client = new JSGFClient();
    /**
     * The alarm-icsf model when the engine has it. The grammar's reading is the one used: the
     * model's label set is not known here, so the model is kept and not run.
     */
    private Inference icsfParser;

    public SingleRoundParser() throws Exception {
        URI dir = EdgeUpdatedResourceLoader.getResourceUri("", Domains.getJsgfZipPath(Domains.ALARM));
        client.loadGrammar(dir.toString(), "main", "");
    }

    public void setIcsfParser(Inference icsfParser) {
        this.icsfParser = icsfParser;
    }

    /**
     * A query the grammar does not cover gives intent other with no slots.
     */
    public Semantic parse(String query, String traceId) {
        Map<SlotType, AlarmSlot> slots = new LinkedHashMap<>();
        intents intent = intents.other();
        try {
            com.xiaomi.ai.nlu.Semantic parsed = client.parse(query);
            intent = intents.fromAct(parsed.act());
            for (Slot slot : JavaConverters.seqAsJavaListConverter(parsed.slots()).asJava()) {
                SlotType type = SlotType.fromName(slot.name());
                if (type != null) {
                    slots.put(type, new AlarmSlot(type, slot.text(), null, null, null));
                }
            }
        } catch (Exception e) {
            LOGGER.warn("{} grammar parse failed: {}", traceId, query, e);
        }
        return new Semantic(query, intent, slots);
    }
}
