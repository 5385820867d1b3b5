/*
 * Converts dialog states between the internal model, serialized with Gson, and the
 * dialog.DialogState API model, serialized through APIUtils. Each conversion writes one model as
 * JSON and parses that JSON as the other, so only fields whose JSON names agree in both models
 * carry over.
 */
package com.xiaomi.ai.dialog.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.intent.dialog;
import com.xiaomi.ai.dialog.common.DialogState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DialogStateUtil {
    private static final Gson GSON;

    static {
        GsonBuilder builder = new GsonBuilder();
        // IDENTITY keeps JSON keys equal to the Java field names, which the API model's names must
        // match.
        builder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
        GSON = builder.create();
    }

    /**
     * 通过json序列化进行pojo互转
     */
    public static dialog.DialogState coreToSpec(DialogState dialogState) throws Exception {
        String jsonString = coreToString(dialogState);
        return APIUtils.fromJsonString(jsonString, dialog.DialogState.class);
    }

    /**
     * 通过json序列化进行pojo互转
     */
    public static DialogState specToCore(dialog.DialogState dialogState) throws Exception {
        String jsonString = specToString(dialogState);
        return GSON.fromJson(jsonString, DialogState.class);
    }

    /**
     * 通过json序列化进行pojo互转
     */
    public static List<dialog.DialogState> coreToSpec(List<DialogState> dialogStates) throws Exception {
        // The list goes through one JSON array and is copied into an ArrayList, so callers get a
        // resizable list rather than the fixed-size view from Arrays.asList.
        String jsonString = GSON.toJson(dialogStates);
        dialog.DialogState[] ds = APIUtils.fromJsonString(jsonString, dialog.DialogState[].class);
        return new ArrayList<>(Arrays.asList(ds));
    }

    /**
     * 通过json序列化进行pojo互转
     */
    public static List<DialogState> specToCore(List<dialog.DialogState> dialogStates) throws Exception {
        String jsonString = APIUtils.toJsonString(dialogStates);
        // Same array round trip in the opposite direction.
        DialogState[] ds = GSON.fromJson(jsonString, DialogState[].class);
        return new ArrayList<>(Arrays.asList(ds));
    }

    /**
     * 使用Gson序列化
     */
    public static String coreToString(DialogState dialogState) {
        return GSON.toJson(dialogState);
    }

    /**
     * 使用Jackson序列化
     */
    public static String specToString(dialog.DialogState dialogState) throws JsonProcessingException {
        return APIUtils.toJsonString(dialogState);
    }
}
