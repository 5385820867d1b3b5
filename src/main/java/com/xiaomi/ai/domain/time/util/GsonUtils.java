/*
 * Shared Gson and JsonParser instances reused across this package's JSON handling.
 */
package com.xiaomi.ai.domain.time.util;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

public class GsonUtils {
    public static final Gson gson = new Gson();
    public static final JsonParser jsonParser = new JsonParser();
}
