/*
 * Finds the payload of a context item whose header namespace and name both match, and returns the
 * first match or null. An item that lacks a header, namespace, name or payload prints a stack
 * trace and is skipped.
 */
package com.xiaomi.ai.domain.alarm.provider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContextUtils {
    public static JSONObject getItem(JSONArray items, String namespace, String name) {

        for (int i = 0; i < items.length(); i++) {
            try {
                JSONObject item = items.getJSONObject(i);
                JSONObject header = item.getJSONObject("header");
                String iNamespace = header.getString("namespace");
                if (iNamespace.equals(namespace) && header.getString("name").equals(name)) {
                    return item.getJSONObject("payload");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
