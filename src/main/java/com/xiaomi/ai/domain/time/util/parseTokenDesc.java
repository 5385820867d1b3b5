package com.xiaomi.ai.domain.time.util;

import com.xiaomi.ai.domain.time.provider.Utils.TokenDesc;

import org.json.JSONObject;

/**
 * Reads which date parts a time expression states from the "raw_info" object that FactoidUtil
 * writes into a factoid's JSON (the factoid's DateTimeRawInfo).
 */
public class parseTokenDesc {

    /**
     * A blank or unreadable factoid, or one without raw_info, states nothing: every part is empty
     * and isOffset is false.
     */
    public static TokenDesc getTokenDesc(String factoidJson) {
        JSONObject raw = null;
        try {
            raw = new JSONObject(factoidJson).optJSONObject("raw_info");
        } catch (Exception e) {
            // no factoid
        }
        if (raw == null) {
            raw = new JSONObject();
        }
        return new TokenDesc(raw.optString("year"), raw.optString("month"), raw.optString("day"),
                raw.optString("hour"), raw.optString("minute"), raw.optBoolean("isOffset"));
    }
}
