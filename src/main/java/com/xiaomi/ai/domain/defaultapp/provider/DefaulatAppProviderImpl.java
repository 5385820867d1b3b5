/*
 * Serves one shared JSON object, built once when the class loads, with empty to_speak text and
 * open_mic false. init always reports success, and provide returns that same instance on every
 * call.
 */
package com.xiaomi.ai.domain.defaultapp.provider;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaulatAppProviderImpl {
    private static final JSONObject CONTENT_JS = new JSONObject();

    static {
        try {
            CONTENT_JS.put("to_speak", "");
            CONTENT_JS.put("open_mic", false);
        } catch (JSONException e) {
            throw new RuntimeException("MobileAppProviderImpl initEdgeBaseAndBlackResource failed");
        }
    }

    public boolean init() {
        return true;
    }

    public JSONObject provide() {
        return CONTENT_JS;
    }
}
