/*
 * Turns two kinds of input into an EdgeResponse holding instructions for opening, installing,
 * closing or uninstalling apps. handleEvent takes a failed app-check event and keeps the apps with
 * a positive current version. It recovers the action from an offline-session intention found in
 * the request contexts, then asks GenerateInstructions for event instructions. provider takes a
 * recognised intention, maps its name to an ActionType and reads the app keyword slot. It then
 * either hands off to the vehicle support or searches local packages by that keyword. Both paths
 * fill a MobileAppIntention and a Prompt built from PromptGenerator hints, and exceptions inside
 * their main try blocks yield an empty EdgeResponse.
 */
package com.xiaomi.ai.domain.defaultapp.provider;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xiaomi.ai.api.Application;
import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.intent.IntentUtils;
import com.xiaomi.ai.api.intent.Intention;
import com.xiaomi.ai.api.intent.IntentsWithRelation;
import com.xiaomi.ai.domain.defaultapp.common.ActionType;
import com.xiaomi.ai.domain.defaultapp.parser.Utils.LocalAppUtil;
import com.xiaomi.ai.domain.defaultapp.provider.models.MobileAppIntention;
import com.xiaomi.ai.domain.defaultapp.provider.models.Prompt;
import com.xiaomi.ai.domain.defaultapp.provider.support.vehicle.VehicleDefaultAppSupport;
import com.xiaomi.ai.domain.defaultapp.provider.utils.EnvParser;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeNetworkType;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.nlp.lattice.util.GsonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 使用Provider返回结果。
 */
public class Provider {
    private static final Logger LOGGER = LoggerFactory.getLogger(Provider.class);
    /**
     * Shared Gson used to log matched package lists and to turn the hand-built text/hints JSON
     * into a Prompt.
     */
    private static final Gson gson = GsonUtils.getUnderScoreGson();

    private DefaulatAppProviderImpl provider = new DefaulatAppProviderImpl();
    private VehicleDefaultAppSupport vehicleDefaultAppSupport = new VehicleDefaultAppSupport();

    /**
     * Copies the raw Instruction list into a List<Instruction<?>> element by element, because
     * EdgeResponse takes the wildcard-typed list and the raw list taken from the instruction Pair
     * cannot be passed to it directly; an empty input gives a response with an empty instruction
     * list.
     */
    private EdgeResponse buildEdgeResponse(List<Instruction> instructionList) {
        List<Instruction<?>> instructions = new ArrayList<>();
        for (Instruction instruction : instructionList) {
            instructions.add(instruction);
        }
        EdgeResponse response = new EdgeResponse();
        response.setInstructionList(instructions);
        return response;
    }

    /**
     * Returns the intention stored in the first context whose full name is Nlp.OfflineSession,
     * reading only the first item of its data. Returns null when no such context exists or that
     * item has no intention. Later matching contexts are ignored, and an empty data list throws,
     * which handleEvent's catch turns into an empty response.
     */
    private IntentsWithRelation getIntentionFromContext(List<Context> contexts) throws JsonProcessingException {
        for (Context context : contexts) {
            if (context.getFullName().equals("Nlp.OfflineSession")) {
                Nlp.OfflineSession offlineSession = (Nlp.OfflineSession) context.getPayload();
                Nlp.OfflineSessionItemInfo offlineSessionItemInfo = offlineSession.getData().get(0);
                if (!offlineSessionItemInfo.getIntention().isPresent()) {
                    return null;
                }
                return IntentUtils.readIntentsWithRelation(offlineSessionItemInfo.getIntention().get());
            }
        }

        return null;
    }

    /**
     * Handles an app-check-failed event; returns an empty response when the payload is null, and
     * also when anything inside the try fails.
     */
    public EdgeResponse handleEvent(Event<?> event, EdgeRequestProps edgeRequestProps) {
        String requestId = event.getId();
        Application.CheckAppsFailed checkAppsFailed = (Application.CheckAppsFailed) event.getPayload();
        if (checkAppsFailed == null) {
            LOGGER.info("{} unknown event", requestId);
            return new EdgeResponse();
        } else {
            try {
                List<Application.AppsItemOfCheckAppUpgradeFailedEvent> appItems = checkAppsFailed.getApps();
                // Only apps whose reported current version is above zero are kept, e.g. versions 0
                // and 3 leave just the second; the full list is still logged next to the filtered
                // one.
                List<Application.AppsItemOfCheckAppUpgradeFailedEvent> validAppItems =
                        appItems.stream().filter((item) -> {
                            long curVersion = item.getCurVersion();
                            return curVersion > 0;
                        }).collect(Collectors.toList());

                // OPEN is used when no offline intention is found or its name matches none of the
                // checks below.
                String action = "OPEN";

                IntentsWithRelation intention = this.getIntentionFromContext(edgeRequestProps.getContexts());

                if (intention != null && intention.intentName().isPresent()) {
                    // The checks use contains on the intent name and the first matching branch
                    // wins; Install and Download both become INSTALL, while Upgrade falls back to
                    // OPEN here.
                    if (intention.intentName().get().contains("Control.AppControl.OpenAction")) {
                        action = "OPEN";
                    } else if (intention.intentName().get().contains("Control.AppControl.InstallAction") || intention.intentName().get().contains("Control.AppControl.DownloadAction")) {
                        action = "INSTALL";
                    } else if (intention.intentName().get().contains("Control.AppControl.CloseAction")) {
                        action = "CLOSE";
                    } else if (intention.intentName().get().contains("Control.AppControl.UpgradeAction")) {
                        action = "OPEN";
                    } else if (intention.intentName().get().contains("Control.AppControl.UninstallAction")) {
                        action = "UNINSTALL";
                    }
                }

                LOGGER.info("{} event action:{} checkAppsFailedApps:{} validAppItems:{}", new Object[]{requestId, action, APIUtils.toJsonString(checkAppsFailed.getApps()), APIUtils.toJsonString(validAppItems)});

                // Only the base action string is set, so getActionType on this object stays null;
                // the keyword is empty because the apps come from the event rather than from a
                // query.
                MobileAppIntention mobileAppIntention = new MobileAppIntention();
                mobileAppIntention.setAction(action);
                mobileAppIntention.setKeyword("");
                mobileAppIntention.setUseLocalApp(true);

                List<MobileAppIntention.ShowApp> showApps = validAppItems.stream().map((item) -> {
                    // The name Optional is unwrapped with get, so an item without a name throws
                    // and the whole event yields an empty response.
                    return new MobileAppIntention.ShowApp(item.getName().get(), item.getPkgName(), "", false, true, true, 0.0D);
                }).collect(Collectors.toList());
                mobileAppIntention.setApps(showApps);

                JSONObject jsonObject = new JSONObject();
                // Hints are always built for the OPEN action with the reply text 好, whatever
                // action was chosen above.
                JSONArray promptHints = PromptGenerator.makePromptHints(mobileAppIntention, EnvParser
                        .parseClientVersion(edgeRequestProps.getRequestEnv()), ActionType.OPEN.toString(), "好");
                jsonObject.put("text", "");
                jsonObject.put("hints", promptHints);

                // Only the left side of the returned Pair, the instruction list, is used; the
                // query is passed as empty and the foreground-app argument as null.
                Pair instructions = GenerateInstructions.getInstructionCommonForEvent(requestId, "", mobileAppIntention,
                        gson.fromJson(jsonObject.toString(), Prompt.class), null, null, edgeRequestProps);
                List<Instruction> instructionList = (List<Instruction>) instructions.getLeft();
                LOGGER.info("{} event final instructionList:{}", requestId, APIUtils.toJsonString(instructionList));

                return this.buildEdgeResponse(instructionList);
            } catch (Exception e) {
                LOGGER.error(requestId + " run err:", e);
                return new EdgeResponse();
            }
        }
    }

    /**
     * Handles a recognised intention; only the first intent of the relation is used, and a null or
     * empty relation returns the empty response.
     */
    public EdgeResponse provider(EdgeIntention edgeIntention, EdgeRequestProps edgeRequestProps) {
        EdgeResponse response = new EdgeResponse();
        IntentsWithRelation intentWithRelation = edgeIntention.getIntentsWithRelation();
        if ((null != intentWithRelation) && !intentWithRelation.intents().isEmpty()) {
            Intention intention = intentWithRelation.intents().get(0);
            String intentionName = intention.getName();


            EdgeRequestEnv requestEnv = edgeRequestProps.getRequestEnv();
            // A missing request environment still lets the request run, under the fixed id
            // test-requestid.
            String requestId = (requestEnv != null) ? requestEnv.getRequestId() : "test-requestid";
            // Runs outside the try, so an exception thrown here reaches the caller instead of
            // producing an empty response.
            JsonObject contextJs = EnvParser.parseContextJS(requestEnv);

            try {
                int clientVersion = EnvParser.parseClientVersion(requestEnv);

                String hint = "好";
                // Offline devices get an empty hint text; all others get 好.
                if ((requestEnv != null) && (requestEnv.getDevice() != null)
                        && (requestEnv.getDevice().getNetworkType() == EdgeNetworkType.OFFLINE)) {
                    hint = "";
                }

                // 区分Action
                ActionType actionType;
                // Names must match exactly, unlike the contains checks in handleEvent; any other
                // name becomes QUERY, and a null name throws and ends in the catch.
                switch (intentionName) {
                    case "OpenAction<object@App>":
                        actionType = ActionType.OPEN;
                        break;
                    case "CloseAction<object@App>":
                        actionType = ActionType.CLOSE;
                        break;
                    case "UninstallAction<object@App>":
                        actionType = ActionType.UNINSTALL;
                        break;
                    case "InstallAction<object@App>":
                        actionType = ActionType.INSTALL;
                        break;
                    case "UpgradeAction<object@App>":
                        actionType = ActionType.UPGRADE;
                        break;
                    default:
                        actionType = ActionType.QUERY;
                }

                String query = intention.getInfo().getQuery();
                // 区分App
                String keyword;
                try {
                    // Takes the first value of the object.keyword slot; a missing slot, an empty
                    // list or a non-string value falls back to an empty keyword instead of failing
                    // the request.
                    keyword = (String) intention.slotValue("object.keyword").get(0);
                } catch (Exception e) {
                    LOGGER.error("get slot error, intention {}", intention);
                    keyword = "";
                }

                LOGGER.info("{} intentName:{} keyword:{} intention:{}", requestId, intentionName, keyword,
                        APIUtils.toJsonString(intention));


                MobileAppIntention mobileAppIntention = new MobileAppIntention();
                // Besides name, this also overwrites the keyword and appName fields with the same
                // value.
                mobileAppIntention.setName(keyword);
                mobileAppIntention.setQuery(query);
                mobileAppIntention.setActionType(actionType);

                // Vehicle devices return straight from the vehicle support, skipping local search
                // and prompt building.
                if (VehicleDefaultAppSupport.isAutomaticDriveDevice(edgeRequestProps)) {
                    //当为车机设备时直接返回车机结果
                    List<Instruction<?>> instructionList = vehicleDefaultAppSupport.handleVehicleRequest(requestId, mobileAppIntention, edgeRequestProps);
                    response.setInstructionList(instructionList);
                    return response;
                }

                //检索功能
                Collection<String> packageNames = LocalAppUtil.search(keyword);
                LOGGER.info("{} matched packageNames:{}", requestId, gson.toJson(packageNames));

                // Copied into a new local because keyword is assigned in both the try and the
                // catch, so it cannot be captured by the lambda. Each matched package becomes a
                // ShowApp shown under the spoken keyword, e.g. two matching packages give two
                // entries with the same display name.
                String appKeyword = keyword;
                List<MobileAppIntention.ShowApp> apps = packageNames.stream().map((pkg) -> {
                    return new MobileAppIntention.ShowApp(appKeyword, pkg, "", false, true, true, 0.0D);
                }).collect(Collectors.toList());
                mobileAppIntention.setApps(apps);

                org.json.JSONObject jsonObject = new org.json.JSONObject();
                JSONArray promptHints = PromptGenerator.makePromptHints(mobileAppIntention, clientVersion, ActionType.OPEN.toString(), hint);

                // The foreground app and its version, read from the context JSON, are logged and
                // passed on to instruction generation.
                Pair<String, Integer> pair = EnvParser.parseForegroundAppAndVersion(contextJs);
                LOGGER.info("{} foregroundApp and version:{}", requestId, pair);

                jsonObject.put("text", "");
                jsonObject.put("hints", promptHints);


                // Only the instruction list on the left of the Pair is used.
                Pair instructions = GenerateInstructions.getInstructionCommon(requestId, query, mobileAppIntention,
                        gson.fromJson(jsonObject.toString(), Prompt.class), pair, null, edgeRequestProps);
                List<Instruction> instructionList = (List<Instruction>) instructions.getLeft();
                LOGGER.info("{} final instructionList:{}", requestId, APIUtils.toJsonString(instructionList));

                return this.buildEdgeResponse(instructionList);

            } catch (Exception e) {
                LOGGER.error("provide occur exception {}", e);
                return response;
            }

        }
        return response;
    }
}
