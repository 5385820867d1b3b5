/*
 * Answers vehicle-control intents on the device by handing them to a script-based instruction
 * service. transReq builds a JSON skill request from the first intent, the request contexts, the
 * app and device environment, and any offline session instructions. provider passes that request
 * to AiInsService under SKILL_NAME and wraps the returned instructions in an EdgeResponse. init
 * loads the skill's configuration through AiInsService and release frees it.
 */
package com.xiaomi.ai.domain.vehiclecontrol;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.intent.IntentUtils;
import com.xiaomi.ai.api.intent.Intention;
import com.xiaomi.ai.domain.soundboxcontrol.provider.EdgeResponseBuilder;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestDevice;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.script.service.AiInsService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VehicleProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(VehicleProvider.class);

    private static final Gson gson = new Gson();

    public static final String SKILL_NAME = "vehicleControlSkill";

    /**
     * Reads the number between "Build/" and the next space: "X Build/12345 Y" gives 12345. A null
     * agent, a missing marker, no trailing space or a non-numeric value each yield 0.
     */
    public static Long getBuildVersion(String userAgent) {
        long buildVersion = 0L;
        if (userAgent == null) {
            return buildVersion;
        }
        String buildString = "Build/";
        int start = userAgent.indexOf(buildString);
        if (start == -1) {
            return buildVersion;
        }
        start += buildString.length();
        int end = userAgent.indexOf(" ", start);
        if (end == -1) {
            return buildVersion;
        }
        return NumberUtils.toLong(userAgent.substring(start, end));
    }

    /**
     * The intention must carry at least one intent, and only the first is sent. The tree is built
     * with Jackson, then reparsed into a Gson JsonObject for AiInsService.
     */
    public static JsonObject transReq(EdgeIntention intention, EdgeRequestProps props) {

        ObjectMapper mapper = new ObjectMapper(null, null, null);
        ObjectNode root = mapper.createObjectNode();
        ObjectNode request = mapper.createObjectNode();

        if (props != null) {
            ObjectNode context = mapper.createObjectNode();
            // contexts.items is present even without contexts, as an empty array.
            context.put("items", props.getContexts() != null ? APIUtils.toJsonNode(props.getContexts()) : mapper.createArrayNode());
            request.put("contexts", context);

            EdgeRequestEnv env = props.getRequestEnv();
            if (env != null) {
                request.put("app_id", env.getAppId());
                request.put("app_name", env.getAppName());
                request.put("buildVersion", getBuildVersion(env.getUserAgent()));

                EdgeRequestDevice device = env.getDevice();
                if (device != null) {
                    request.put("device_category", device.getCategory());
                }
            }
        }
        // Only the first Nlp.OfflineSession context is examined, and only the instructions of its
        // first data entry become request.session. The loop stops at that context even when it
        // carries no instructions.
        if (props != null && props.getContexts() != null) {
            for (Context c : props.getContexts()) {
                if ("Nlp.OfflineSession".equals(c.getFullName())) {
                    Nlp.OfflineSession sessionPayload = (Nlp.OfflineSession) c.getPayload();
                    if (sessionPayload.getData().size() > 0&&sessionPayload.getData().get(0).getInstructions().isPresent()){
                        ArrayNode instructions=mapper.createArrayNode();
                        ObjectNode instruction=mapper.createObjectNode();
                        instruction.put("instructions",sessionPayload.getData().get(0).getInstructions().get());
                        instructions.add(instruction);
                        request.put("session",instructions);
                    }
                    break;
                }
            }
        }


        Intention intent = intention.getIntentsWithRelation().intents().get(0);
        request.put("intent_signature", intent.signature());
        request.put("intention", IntentUtils.toJsonNode(intent));
        request.put("query", intent.getInfo().getQuery());

        root.put("skillRequest", request);

        String msg = root.toString();
        return gson.fromJson(msg, JsonObject.class);

    }

    public void init() {
        LOGGER.info("VehicleProvider start load config");

        AiInsService.loadNew(SKILL_NAME);

        LOGGER.info("load config finish");
    }


    public EdgeResponse provider(EdgeIntention intention, EdgeRequestProps props) throws Exception {
        System.out.println("VehicleProvider provider");

        // Without a request environment the request id is an empty string.
        String reqId = (props != null && props.getRequestEnv() != null) ? props.getRequestEnv().getRequestId() : "";
        List<Instruction<?>> insList = AiInsService.buildForOffline(
                reqId,
                SKILL_NAME,
                transReq(intention, props)
        );

        List<Instruction<?>> filteredInstructionList = new ArrayList<>(insList.size());
        filteredInstructionList.addAll(insList);

        // No instructions gives an empty EdgeResponse instead of a built one.
        if (insList.isEmpty()) {
            return new EdgeResponse();
        }

        return EdgeResponseBuilder.build(intention, filteredInstructionList);
    }

    public boolean release() {
        AiInsService.release(SKILL_NAME);
        return true;
    }
}
