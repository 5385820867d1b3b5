/*
 * Turns a parsed look-and-talk intention into an EdgeResponse of instructions. provider is the
 * main path: it converts the intention and request into a skill request JSON with transReq, hands
 * that to AiInsService.buildForOffline under the skill name whose config init loads, and wraps the
 * returned instructions with build. oldprovider instead builds UI interaction instructions
 * straight from the intention's matched page controls, and asks a follow-up question when the
 * match is ambiguous. Both build overloads only wrap an instruction list in a new EdgeResponse.
 */
package com.xiaomi.ai.uicontroller.provider;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xiaomi.ai.api.SpeechRecognizer;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.Template;
import com.xiaomi.ai.api.UIController;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.intent.IntentUtils;
import com.xiaomi.ai.api.intent.Intention;
import com.xiaomi.ai.api.intent.IntentsWithRelation;
import com.xiaomi.ai.api.intent.actions;
import com.xiaomi.ai.api.intent.domain.LookAndTalk;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestDevice;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.script.service.AiInsService;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Provider {
    /**
     * provider passes this name to buildForOffline, and init loads config under the same literal,
     * so the two must stay equal.
     */
    public static final String SKILL_NAME = "systemControlSkill";

    private static final Logger LOGGER = LoggerFactory.getLogger(Provider.class);
    private static final Gson gson = new Gson();

    /**
     * Copies the arguments, in order, into a new list sized to their count and sets it as the
     * response's instruction list.
     */
    public static EdgeResponse build(Instruction<?>... instructions) {
        List<Instruction<?>> instructionList = new ArrayList<>(instructions.length);
        Collections.addAll(instructionList, instructions);
        EdgeResponse response = new EdgeResponse();
        response.setInstructionList(instructionList);
        return response;
    }

    /**
     * Builds an object with one skillRequest member using Jackson, then prints it to text and
     * reparses it as a Gson JsonObject for AiInsService. With a null request only the intent
     * fields are set. Missing contexts become an empty items array, and the app and device fields
     * are added only when the environment and device exist.
     */
    public static JsonObject transReq(EdgeIntention intention, EdgeRequestProps request) {
        ObjectMapper mapper = new ObjectMapper(null, null, null);
        ObjectNode bdpRequest = mapper.createObjectNode();
        ObjectNode skillRequest = mapper.createObjectNode();
        ObjectNode contexts;
        if (request != null) {
            contexts = mapper.createObjectNode();
            JsonNode contextNode = request.getContexts() != null ? APIUtils.toJsonNode(request.getContexts())
                    : mapper.createArrayNode();
            contexts.put("items", contextNode);
            skillRequest.put("contexts", contexts);
            EdgeRequestEnv requestEnv = request.getRequestEnv();
            if (requestEnv != null) {
                skillRequest.put("app_id", requestEnv.getAppId());
                skillRequest.put("app_name", requestEnv.getAppName());
                EdgeRequestDevice requestDevice = requestEnv.getDevice();
                if (requestDevice != null) {
                    skillRequest.put("device_category", requestDevice.getCategory());
                }
            }
        }
        // Only the first intent is used; an intention with no intents throws here, which provider
        // catches and answers with an empty response.
        Intention offlineIntent = intention.getIntentsWithRelation().intents().get(0);
        skillRequest.put("intent_signature", offlineIntent.signature());
        skillRequest.put("intention", IntentUtils.toJsonNode(offlineIntent));
        skillRequest.put("query", offlineIntent.getInfo().getQuery());

        bdpRequest.put("skillRequest", skillRequest);
        String finalRequestStr = bdpRequest.toString();
        System.out.println("finalRequestStr：" + finalRequestStr);
        return gson.fromJson(finalRequestStr, JsonObject.class);
    }

    /**
     * LookAndTalkFacadeV3.initEdge calls this once, right after creating the Provider, so the
     * skill config is loaded before any provider call.
     */
    public void init(){
        LOGGER.info("lookAndTalk start load config");
        AiInsService.loadNew("systemControlSkill");
        LOGGER.info("lookAndTalk config finish");
    }

    public EdgeResponse oldprovider(EdgeIntention intention, EdgeRequestProps request) {
        IntentsWithRelation intentsWithRelation = intention.getIntentsWithRelation();
        // Each early return gives an empty EdgeResponse: no intents, an intent other than
        // ActivateAction on LookAndTalk, a slot that can't be converted, or no matched controls.
        if (intentsWithRelation == null || intentsWithRelation.intents().isEmpty()) {
            return new EdgeResponse();
        }
        Intention i = intentsWithRelation.intents().get(0);
        String query = i.getInfo().getQuery();
        if (!"ActivateAction<object@LookAndTalk>".equals(i.getName())) {
            return new EdgeResponse();
        }
        actions.ActivateAction action;
        try {
            action = i.slotAs();
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            return new EdgeResponse();
        }
        LookAndTalk lookAndTalk = (LookAndTalk) action.getObject();
        List<LookAndTalk.PageItem> values = lookAndTalk.getMatchedControls().getValues();
        if (values.isEmpty()) {
            return new EdgeResponse();
        }
        // The default operation is a click; a Slide sub-intent switches to swiping, downward
        // unless a direction says otherwise.
        UIController.InteractionOp interactionOp = UIController.InteractionOp.CLICK;
        if (lookAndTalk.getSubIntent().value() == LookAndTalk.IntentEnum.Slide) {
            interactionOp = UIController.InteractionOp.SWIPE_DOWN;
            // 判断方向
            if (lookAndTalk.getMatchText().isPresent()) {
                for (LookAndTalk.MatchText v : lookAndTalk.getMatchText().get().getValues()) {
                    // Only the first match text of type Direction is read. The break after the
                    // switch ends the loop even when its value is none of left, right, up or down,
                    // and in that case SWIPE_DOWN stays.
                    if (v.getTextType() == LookAndTalk.TextType.Direction) {
                        switch (v.getValue()) {
                            case "left":
                                interactionOp = UIController.InteractionOp.SWIPE_LEFT;
                                break;
                            case "right":
                                interactionOp = UIController.InteractionOp.SWIPE_RIGHT;
                                break;
                            case "up":
                                interactionOp = UIController.InteractionOp.SWIPE_UP;
                                break;
                            case "down":
                                interactionOp = UIController.InteractionOp.SWIPE_DOWN;
                        }
                        break;
                    }
                }
            }
        }
        List<UIController.Interaction> interactions = new ArrayList<>();
        // Each matched page item becomes one Interaction carrying its page id and matched ids, and
        // all of them share the single operation chosen above.
        for (LookAndTalk.PageItem item : values) {
            UIController.Interaction curInstruction =
                    new UIController.Interaction((String) item.getPageId().value(), item.getMatchedInfo().getValues());
            curInstruction.setOperation(interactionOp);
            interactions.add(curInstruction);
        }
        Instruction<UIController.Interactions> instruction = APIUtils.buildInstruction(new UIController.Interactions(interactions));
        // A choice is ambiguous when there is more than one page item or the one item has more
        // than one id, e.g. one page with ids a and b. Then the prompt is shown as a toast and
        // spoken, and speech is expected for 3000 ms, all after the interaction instruction.
        if (interactions.size() > 1 || interactions.get(0).getIds().size() > 1) {
            String text = "请问要第几个？";
            Template.Toast toast = new Template.Toast(text);
            toast.setQuery(query);
            Instruction<Template.Toast> toastInstruction = APIUtils.buildInstruction(toast);
            SpeechSynthesizer.Speak speak = new SpeechSynthesizer.Speak(text);
            Instruction<SpeechSynthesizer.Speak> speakInstruction = APIUtils.buildInstruction(speak);
            SpeechRecognizer.ExpectSpeech expect = new SpeechRecognizer.ExpectSpeech();
            expect.setTimeoutInMs(3000);
            Instruction<SpeechRecognizer.ExpectSpeech> expectInstruction = APIUtils.buildInstruction(expect);
            return build(instruction, toastInstruction, speakInstruction, expectInstruction);
        }
        return build(instruction);
    }


    /**
     * requestId is "" when no request environment exists.
     */
    public EdgeResponse provider(EdgeIntention intention, EdgeRequestProps request) {
        System.out.println("lookAndTalk provider");
        String requestId = request != null && request.getRequestEnv() != null ?
                request.getRequestEnv().getRequestId() : "";

        try {
            JsonObject bdpRequest = transReq(intention, request);
            List<Instruction<?>> instructions =
                    com.xiaomi.ai.script.service.AiInsService.buildForOffline(requestId, SKILL_NAME, bdpRequest);
            // The returned instructions are copied into a list this method owns before being
            // wrapped.
            List<Instruction<?>> resList = new ArrayList<>(instructions.size());
            resList.addAll(instructions);
            // A thrown error (an intention without intents among them) or an empty instruction
            // list both give an empty EdgeResponse.
            if (!resList.isEmpty()) {
                EdgeResponse response = build(resList);
                return response;
            }
        } catch (Exception e) {
            LOGGER.error("lookAndTalk buildForOffline failed, requestId={}", requestId, e);
            return new EdgeResponse();
        }
        return new EdgeResponse();
    }

    /**
     * Hands the given list to setInstructionList as it is, without making a new one here, unlike
     * the varargs overload.
     */
    public static EdgeResponse build(List<Instruction<?>> instructions) {
        EdgeResponse response = new EdgeResponse();
        response.setInstructionList(instructions);
        return response;
    }
}
