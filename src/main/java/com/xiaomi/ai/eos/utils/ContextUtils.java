/*
 * Pulls interaction controls out of a JSON context string. extractLookTalkInfos scans
 * context.items for the first header with namespace UIController and name InteractionInfoList or
 * InteractionInfo, compared ignoring case. It reads controls from payload.pages[].controls or
 * payload.controls respectively, and extractControls turns each control into a LookTalkItem. The
 * parser and Gson are static and are created with the singleton in getInstance. release nulls
 * them, so extraction through any reference fails and returns null until getInstance runs again.
 */
package com.xiaomi.ai.eos.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiaomi.ai.eos.lookTalk.LookTalkItem;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContextUtils {
    private final static Logger LOGGER = LoggerFactory.getLogger(ContextUtils.class);
    private static volatile ContextUtils contextUtils = null;
    private static JsonParser jsonParser;
    private static Gson gson;

    /**
     * Each key is optional, and an absent one leaves that property unset. operation and texts are
     * decoded by Gson into an untyped List. A value of the wrong JSON type throws, and the caller
     * catches it, so one bad control discards the whole result.
     */
    private List<LookTalkItem> extractControls(JsonArray controls) {
        List<LookTalkItem> lookTalkInfoEntities = new ArrayList<>();
        for(int i = 0; i < controls.size(); ++i) {
            JsonObject control = controls.get(i).getAsJsonObject();
            LookTalkItem lookTalkInfoEntity = new LookTalkItem();
            if(control.has("operation")) {
                lookTalkInfoEntity.setOperations(gson.fromJson(control.get("operation").getAsJsonArray(), List.class));
            }
            if(control.has("texts")) {
                lookTalkInfoEntity.setTexts(gson.fromJson(control.get("texts").getAsJsonArray(), List.class));
            }
            if(control.has("text_match_method")) {
                lookTalkInfoEntity.setTextMatchMethod(control.get("text_match_method").getAsString());
            }
            if(control.has("control_type")) {
                lookTalkInfoEntity.setControlType(control.get("control_type").getAsString());
            }
            if(control.has("button_intent")) {
                lookTalkInfoEntity.setButtonIntent(control.get("button_intent").getAsString());
            }
            if(control.has("accessibility")) {
                lookTalkInfoEntity.setAccessibility(control.get("accessibility").getAsBoolean());
            }
            if(control.has("number")) {
                lookTalkInfoEntity.setNumber(control.get("number").getAsInt());
            }
            lookTalkInfoEntities.add(lookTalkInfoEntity);
        }
        return lookTalkInfoEntities;
    }

    /**
     * Controls from all pages are joined in page order. A page without a controls array makes the
     * whole call return null.
     */
    private List<LookTalkItem> extractLookTalkFromNewProtocol(JsonObject payload) {
        JsonArray pages = payload.get("pages").getAsJsonArray();
        List<LookTalkItem> lookTalkInfoEntities = new ArrayList<>();
        for(int i = 0; i < pages.size(); ++i) {
            JsonObject page = pages.get(i).getAsJsonObject();
            lookTalkInfoEntities.addAll(extractControls(page.get("controls").getAsJsonArray()));
        }
        return lookTalkInfoEntities;
    }

    private List<LookTalkItem> extractLookTalkFromOldProtocol(JsonObject payload) {
        List<LookTalkItem> lookTalkInfoEntities = new ArrayList<>();
        lookTalkInfoEntities.addAll(extractControls(payload.get("controls").getAsJsonArray()));
        return lookTalkInfoEntities;
    }

    public static ContextUtils getInstance() {
        try {
            if (contextUtils == null) {
                synchronized (ContextUtils.class) {
                    if (contextUtils == null) {
                        jsonParser = new JsonParser();
                        gson = new Gson();
                        contextUtils = new ContextUtils();
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("contextUtils init error:{}", e);
        }
        return contextUtils;
    }

    public List<LookTalkItem> extractLookTalkInfos(String context) {
        // A substring test before parsing. It also passes for InteractionInfoList.
        if(context==null || !context.contains("InteractionInfo")){
            return null;
        }
        List<LookTalkItem> lookTalkInfoEntities = new ArrayList<>();
        try {
            JsonObject contextObject = jsonParser.parse(context).getAsJsonObject();
            JsonArray items = contextObject.get("items").getAsJsonArray();
            for(int i = 0; i < items.size(); ++i) {
                JsonObject item = items.get(i).getAsJsonObject();
                JsonObject header = item.get("header").getAsJsonObject();
                String name = header.get("name").getAsString();
                String namespace = header.get("namespace").getAsString();

                if(namespace.equalsIgnoreCase("UIController")&&name.equalsIgnoreCase("InteractionInfoList")) {
                    return extractLookTalkFromNewProtocol(item.get("payload").getAsJsonObject());
                }else if(namespace.equalsIgnoreCase("UIController")&&name.equalsIgnoreCase("InteractionInfo")) {
                    return extractLookTalkFromOldProtocol(item.get("payload").getAsJsonObject());
                }
            }
            // No matching item gives an empty list. A missing context, a missing marker, or any
            // parse or structure error gives null, so callers must handle both.
            return lookTalkInfoEntities;
        } catch (Exception e) {
            LOGGER.error("eos extract LookTalkInfo faild, context={}, error:", context, e);
        }
        return null;
    }

    public void release() {
        gson= null;
        jsonParser = null;
        contextUtils = null;
    }

}
