/*
 * Reads client facts from an EdgeRequestEnv: a build number from the user agent, the request
 * context as a Gson object, the foreground app and version, the last answer's apps, and the app
 * name. The context readers take the Gson object that parseContextJS builds. Missing input gives
 * 0, null or an empty string.
 */
package com.xiaomi.ai.domain.defaultapp.provider.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.nlp.lattice.util.GsonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnvParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(EnvParser.class);
    private static final Pattern CLIENT_VERSION_PAT = Pattern.compile("Build/([0-9]+)");
    private static final String EVAL_DEVICE_ID = "EVAL-DEVICE-ID";
    private static final String ROBOT_DEVICE_PREFIX = "robot_";


    /**
     * Evaluation and "robot_" devices get Integer.MAX_VALUE, which is above any parsed number.
     * Otherwise the method returns the digits after the first "Build/" match: "x Build/305006 y"
     * gives 305006. A null env, a null agent or no match gives 0.
     */
    public static int parseClientVersion(EdgeRequestEnv requestEnv) {
        if (requestEnv != null) {
            // 云端测评版本或者机器人，直接给版本设置为int最大值
            String deviceId = requestEnv.getDeviceId();
            if (deviceId != null && (deviceId.equals(EVAL_DEVICE_ID) || deviceId.startsWith(ROBOT_DEVICE_PREFIX))) {
                return Integer.MAX_VALUE;
            }
            String userAgent = requestEnv.getUserAgent();
            if (userAgent != null) {
                Matcher version = CLIENT_VERSION_PAT.matcher(userAgent);
                if (version.find()) {
                    // A digit run beyond int range makes parseInt throw NumberFormatException,
                    // which is not caught here.
                    return Integer.parseInt(version.group(1));
                }
            }
        }
        return 0;
    }

    //解析context成json对象
    public static JsonObject parseContextJS(EdgeRequestEnv requestEnv) {
        // Converts through the org.json string form to get a Gson JsonObject.
        JSONObject contextJs = requestEnv != null ? requestEnv.getContext().toJSON() : null;
        return (contextJs != null) ? GsonUtils.getJsonParser().parse(contextJs.toString()).getAsJsonObject() : null;
    }

    //解析前台app
    public static Pair<String, Integer> parseForegroundAppAndVersion(JsonObject contextJs) {
        String pkgName;
        Integer version;
        if (contextJs != null) {
            // Reads the key spelled "forceground_app". If the key is absent, the method returns
            // null.
            JsonObject foregroundApp = contextJs.getAsJsonObject("forceground_app");
            if (foregroundApp != null) {
                // A missing pkg_name or version_code, or a non-numeric version, is logged with the
                // whole context and gives null.
                try {
                    pkgName = foregroundApp.get("pkg_name").getAsString();
                    version = foregroundApp.get("version_code").getAsInt();
                    return new ImmutablePair<>(pkgName, version);
                } catch (Exception e) {
                    LOGGER.warn("parser foreground error,  context:" + contextJs.toString(), e);
                }
            }
        }
        return null;
    }

    //解析context里的last_answer，返回app列表
    public static Pair<JsonArray, String> parseLatestAppArrJS(EdgeRequestEnv requestEnv) {
        JsonObject contextJs = parseContextJS(requestEnv);
        JsonObject lastAnswer = contextJs != null ? contextJs.getAsJsonObject("last_answer") : null;
        // The second element is always "". A missing "apps" array gives a pair that holds null.
        return lastAnswer != null ? new ImmutablePair<>(lastAnswer.getAsJsonArray("apps"), "")
                : null;
    }

    public static String parseAppName(EdgeRequestEnv requestEnv) {
        return requestEnv != null ? requestEnv.getAppName() : "";
    }
}
