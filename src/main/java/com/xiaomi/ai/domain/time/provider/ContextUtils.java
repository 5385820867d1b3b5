/*
 * Scans a JSON array of context entries and returns the payload of the first one whose header
 * namespace and name both match, or null if none does.
 */
package com.xiaomi.ai.domain.time.provider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Context 工具类
 */
public class ContextUtils {


    /**
     * 获取指定命名空间和名称的信息Item
     */
    public static JSONObject getItem(JSONArray contexts, String namespace, String name) {
        for (int i = 0; i < contexts.length(); i++) {
            try {
                JSONObject contextJs = contexts.getJSONObject(i);
                JSONObject context = contextJs.getJSONObject("header");
                if (context.getString("namespace").equals(namespace) && context.getString("name").equals(name)) {
                    return contextJs.getJSONObject("payload");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


}
