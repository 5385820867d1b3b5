/*
 * Finds the payload of one context message, either among typed Context objects by matching a
 * payload class's NamespaceName annotation, or in a raw JSON array by matching header fields.
 * getAppDetailV1 is the typed lookup fixed to one payload class.
 */
package com.xiaomi.ai.domain.defaultapp.provider;

import com.xiaomi.ai.api.Application;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.common.Message;
import com.xiaomi.ai.api.common.NamespaceName;

import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContextUtils {

    /**
     * Returns empty for a null list or class, or when the class has no annotation. Otherwise the
     * first context whose namespace and name match the annotation, ignoring case, supplies the
     * payload.
     */
    public static <P> Optional<P> getContextPayload(List<Context> contexts, Class<P> payloadClass) {
        if (contexts == null || payloadClass == null) {
            return Optional.empty();
        }
        final NamespaceName anno = payloadClass.getAnnotation(NamespaceName.class);
        if (anno == null) {
            return Optional.empty();
        }
        return contexts.stream()
                .filter((c) -> c.getNamespace().equalsIgnoreCase(anno.namespace()) &&
                        c.getName().equalsIgnoreCase(anno.name()))
                .findFirst()
                .map(Message::getPayload);
    }

    /**
     * Matching here is case-sensitive. An element without header, namespace, name or payload
     * throws JSONException, which is printed before the loop goes on. Null comes back when no
     * element matches.
     */
    public static JSONObject getItem(JSONArray array, String namespace, String name) {
        for(int i = 0; i < array.length(); i++) {
            try {
                JSONObject item = array.getJSONObject(i);
                JSONObject header = item.getJSONObject("header");

                if(header.getString("namespace").equals(namespace) && header.getString("name").equals(name)) {
                    return item.getJSONObject("payload");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static Optional<Application.AppDetailV1> getAppDetailV1(List<Context> contexts) {
        return getContextPayload(contexts, Application.AppDetailV1.class);
    }
}
