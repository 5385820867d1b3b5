package com.xiaomi.ai.domain.soundboxcontrol.parser;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.intent.DialogStatus;
import com.xiaomi.ai.api.intent.IntentUtils;
import com.xiaomi.ai.api.intent.Intention;
import com.xiaomi.ai.api.intent.IntentionInfo;
import com.xiaomi.ai.api.intent.SelfRelation;
import com.xiaomi.ai.dialog.common.DialogAct;
import com.xiaomi.ai.dialog.common.DialogState;
import com.xiaomi.ai.dialog.common.QueryIntention;
import com.xiaomi.ai.dialog.common.SlotValue;
import com.xiaomi.ai.dialog.utils.DialogStateUtil;
import com.xiaomi.ai.domain.soundboxcontrol.common.Const;
import com.xiaomi.ai.edge.answer.Domains;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestDevice;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.Inference;
import com.xiaomi.ai.edge.common.resource.EdgeUpdatedResourceLoader;
import com.xiaomi.ai.nlp.factoid.utils.NumberConverter;
import com.xiaomi.ai.nlp.factoid.utils.Pair;
import com.xiaomi.ai.nlu.JSGFClient;
import com.xiaomi.ai.nlu.Slot;

import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.collection.JavaConverters;

/**
 * Reads a device control query ("音量调到50", "打开蓝牙", "锁屏"; on a car "打开空调") with the
 * soundboxControl JSGF grammar (soundboxControl/JSGF.zip). The grammar's act names the action
 * (act_turnUp gives "TurnUpAction<object@ControlModule>"), its tags name the slots
 * ({attribute:volume} gives the slot "object.attribute" = "volume"; the tag "entity" names the
 * object's entity instead of the default ControlModule) and its slot_number is a number of the
 * query. The query is read as it stands first, then with each number in it (50, 五十, 50%) as the
 * one token {@link #NUMBER_TOKEN}.
 * <p>
 * A car part (entity VehicleModule) is read on a car only; such an intention has the sub category
 * VehicleControl, which sends it to the vehicle provider. "再大一点" names no attribute: it takes
 * the one of the last round, handed in as the dialog state.
 */
public class Parser {

    private static final Logger LOGGER = LoggerFactory.getLogger(Parser.class);

    static final String NUMBER_TOKEN = "num";
    private static final String CATEGORY = "Control";
    private static final String SUB_CATEGORY = "DeviceControl";
    private static final String VEHICLE_SUB_CATEGORY = "VehicleControl";
    private static final String DEFAULT_ENTITY = "ControlModule";
    private static final String VEHICLE_ENTITY = "VehicleModule";
    private static final String ENTITY_TAG = "entity";
    private static final String NUMBER_SLOT = "number";
    private static final String ATTRIBUTE = "object.attribute";
    private static final String TARGET = "object.adjustment.target";
    private static final double SCORE = 1.0D;
    /**
     * Acts that adjust something: they need an attribute, said or from the last round.
     */
    private static final List<String> ADJUSTMENTS = Arrays.asList("set", "turnUp", "turnDown");
    /**
     * Spaces and punctuation, which the grammar does not hold.
     */
    private static final Pattern IGNORED = Pattern.compile("[\\s\\p{P}&&[^%.]]+");

    private final JSGFClient client = new JSGFClient();
    private final Entity entity = new Entity();
    private Inference modelParserInference;

    public Parser() {
        URI grammarDir = EdgeUpdatedResourceLoader.getResourceUri("", Domains.getJsgfZipPath(Domains.SOUNDBOX_CONTROL));
        if (grammarDir == null) {
            throw new IllegalStateException("soundboxControl grammar missing: "
                    + Domains.getJsgfZipPath(Domains.SOUNDBOX_CONTROL));
        }
        try {
            client.loadGrammar(grammarDir.toString(), "main", "");
        } catch (Exception e) {
            throw new IllegalStateException("soundboxControl grammar not loaded from " + grammarDir, e);
        }
    }

    public Entity entity() {
        return entity;
    }

    /**
     * The control-icsf-singleround model is kept for the host; the grammar alone decides a reading.
     */
    public void setModelParserInference(Inference inference) {
        this.modelParserInference = inference;
    }

    /**
     * The intention as JSON, or an empty object when the grammar covers no reading.
     */
    public JSONObject parse(String query, EdgeRequestEnv requestEnv) {
        EdgeIntention intention = parseIntentV2(query, null, requestEnv);
        if (intention.getIntentsWithRelation() == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(IntentUtils.toJsonNode(intention.getIntentsWithRelation().intents().get(0)).toString());
        } catch (JSONException e) {
            throw new IllegalStateException("intention of " + query + " is no JSON object", e);
        }
    }

    /**
     * Always returns an intention of this domain: with score 1, the intention and the dialog state
     * of this round when the grammar reads the query, else with score 0 and no intention.
     */
    public EdgeIntention parseIntentV2(String query, DialogState coreDialogState, EdgeRequestEnv requestEnv) {
        EdgeIntention edgeIntention = new EdgeIntention();
        edgeIntention.setDomain(Const.DOMAIN);
        edgeIntention.setScore(0);
        Reading reading = read(query);
        if (reading == null) {
            return edgeIntention;
        }
        String entityName = reading.tags.getOrDefault(ENTITY_TAG, DEFAULT_ENTITY);
        boolean vehicle = VEHICLE_ENTITY.equals(entityName);
        if (vehicle && !isCar(requestEnv)) {
            LOGGER.info("[soundboxControl] car part asked for on {}, not read", requestEnv == null ? null : requestEnv.getDevice());
            return edgeIntention;
        }

        Map<String, String> slots = new LinkedHashMap<>();
        for (Map.Entry<String, String> tag : reading.tags.entrySet()) {
            if (!ENTITY_TAG.equals(tag.getKey())) {
                slots.put("object." + tag.getKey(), tag.getValue());
            }
        }
        if (!reading.numbers.isEmpty()) {
            slots.put("object.adjustment." + NUMBER_SLOT, reading.numbers.get(0));
        }
        if (ADJUSTMENTS.contains(reading.act) && !slots.containsKey(ATTRIBUTE)) {
            if (!inheritAttribute(coreDialogState, slots)) {
                LOGGER.info("[soundboxControl] {} names no attribute and no last round gives one", query);
                return edgeIntention;
            }
        }

        String name = Character.toUpperCase(reading.act.charAt(0)) + reading.act.substring(1)
                + "Action<object@" + entityName + ">";
        ObjectNode slotsNode = IntentUtils.objectMapper.createObjectNode();
        for (Map.Entry<String, String> slot : slots.entrySet()) {
            ObjectNode slotNode = slotsNode.putObject(slot.getKey());
            slotNode.putArray("values").add(slot.getValue());
        }
        IntentionInfo info = new IntentionInfo(Const.DOMAIN, query, SCORE, DialogStatus.FINISH);
        Intention<ObjectNode> intention = new Intention<>(name, info, slotsNode, CATEGORY,
                vehicle ? VEHICLE_SUB_CATEGORY : SUB_CATEGORY, UUID.randomUUID().toString());

        edgeIntention.setScore(SCORE);
        edgeIntention.setProb(SCORE);
        edgeIntention.setIntentsWithRelation(new SelfRelation(intention));
        try {
            edgeIntention.setDialogState(DialogStateUtil.coreToSpec(dialogState(query, name, slots)));
        } catch (Exception e) {
            LOGGER.warn("[soundboxControl] dialog state of {} not kept", query, e);
        }
        return edgeIntention;
    }

    /**
     * This round as the next one will find it: its query, intent and slots.
     */
    private static DialogState dialogState(String query, String intent, Map<String, String> slots) {
        List<SlotValue> slotValues = new ArrayList<>();
        for (Map.Entry<String, String> slot : slots.entrySet()) {
            slotValues.add(new SlotValue(slot.getKey(), slot.getValue(), slot.getValue()));
        }
        QueryIntention queryIntention = new QueryIntention(Const.DOMAIN, intent, DialogAct.INFORM, slotValues,
                (float) SCORE, false, com.xiaomi.ai.dialog.common.DialogStatus.FINISH);
        return new DialogState(query, queryIntention, null);
    }

    /**
     * Copies the attribute (and the volume type) of the last round into slots; false when there is
     * no last round or it had no attribute.
     */
    private static boolean inheritAttribute(DialogState coreDialogState, Map<String, String> slots) {
        if (coreDialogState == null || coreDialogState.getQueryIntention() == null
                || coreDialogState.getQueryIntention().getSlotValues() == null) {
            return false;
        }
        for (SlotValue slotValue : coreDialogState.getQueryIntention().getSlotValues()) {
            if (ATTRIBUTE.equals(slotValue.slot) || TARGET.equals(slotValue.slot)) {
                slots.put(slotValue.slot, slotValue.value);
            }
        }
        return slots.containsKey(ATTRIBUTE);
    }

    /**
     * A car head unit, as the request environment says (mode Automotive_..., category
     * DEVICE/AUTOMOTIVE).
     */
    private static boolean isCar(EdgeRequestEnv requestEnv) {
        if (requestEnv == null || requestEnv.getDevice() == null) {
            return false;
        }
        EdgeRequestDevice device = requestEnv.getDevice();
        return (device.getMode() != null && device.getMode().toLowerCase(Locale.ROOT).startsWith("automotive"))
                || "device/automotive".equalsIgnoreCase(device.getCategory());
    }

    /**
     * What the grammar read: the act, the tags (name to value) and the numbers its slot_number
     * rules stand for, in their order.
     */
    private static final class Reading {
        final String act;
        final Map<String, String> tags = new LinkedHashMap<>();
        final List<String> numbers = new ArrayList<>();

        Reading(String act) {
            this.act = act;
        }
    }

    /**
     * Reads the query as it stands, then with its numbers as tokens; null when neither is covered.
     */
    private Reading read(String query) {
        if (query == null) {
            return null;
        }
        String text = IGNORED.matcher(query).replaceAll("");
        if (text.isEmpty()) {
            return null;
        }
        Reading reading = read(text, new ArrayList<>());
        if (reading != null) {
            return reading;
        }
        List<String> numbers = new ArrayList<>();
        String withNumbers = replaceNumbers(text, numbers);
        return numbers.isEmpty() ? null : read(withNumbers, numbers);
    }

    private Reading read(String text, List<String> numbers) {
        com.xiaomi.ai.nlu.Semantic semantic;
        try {
            synchronized (client) {
                semantic = client.parse(text);
            }
        } catch (Exception e) {
            LOGGER.warn("[soundboxControl] grammar failed on {}", text, e);
            return null;
        }
        if (semantic.act() == null) {
            return null;
        }
        Reading reading = new Reading(semantic.act());
        int number = 0;
        for (Slot slot : JavaConverters.seqAsJavaListConverter(semantic.slots()).asJava()) {
            if (NUMBER_SLOT.equals(slot.name())) {
                if (number < numbers.size()) {
                    reading.numbers.add(numbers.get(number++));
                }
            } else if (slot.start() < 0) {
                reading.tags.put(slot.name(), slot.text());
            }
        }
        return reading;
    }

    /**
     * Puts NUMBER_TOKEN, set apart by spaces, where a number stands (Arabic or Chinese, with a
     * trailing %), and adds each number's value to numbers.
     */
    static String replaceNumbers(String text, List<String> numbers) {
        DecimalFormat format = new DecimalFormat("0.###");
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            Pair<Double, Integer> number = NumberConverter.parseNumSupportZhDigits(text.substring(i));
            if (number.getValue() > 0) {
                numbers.add(format.format(number.getKey()));
                out.append(' ').append(NUMBER_TOKEN).append(' ');
                i += number.getValue();
                if (i < text.length() && text.charAt(i) == '%') {
                    i++;
                }
            } else {
                out.append(text.charAt(i));
                i++;
            }
        }
        return out.toString().trim();
    }
}
