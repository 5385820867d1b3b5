/*
 * Stand-in for the maker's Android SDK engine (com.xiaomi.ai.android.core.Engine), the part the
 * model-update sign-in uses: create(...) and getAuthorization(). There is no sign-in server here;
 * the stand-in signs in locally with the anonymous credentials of the config (client id, api key,
 * sign secret) and answers an authorization value made from them, or null when one is missing.
 */
package com.xiaomi.ai.android.core;

import android.content.Context;

import com.xiaomi.ai.api.Settings;
import com.xiaomi.ai.core.AivsConfig;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Engine {
    private final AivsConfig mConfig;
    private final Settings.ClientInfo mClientInfo;
    private final int mType;

    private Engine(AivsConfig config, Settings.ClientInfo clientInfo, int type) {
        mConfig = config;
        mClientInfo = clientInfo;
        mType = type;
    }

    public static Engine create(Context context, AivsConfig config, Settings.ClientInfo clientInfo, int type) {
        return new Engine(config, clientInfo, type);
    }

    /**
     * "AIVS-Anonymous client_id=..., signature=..." with the signature an HMAC-SHA256 of the
     * client id and api key under the sign secret; null when a credential is missing.
     */
    public String getAuthorization() {
        String clientId = mConfig.getString("auth.client_id");
        String apiKey = mConfig.getString("auth.anonymous.api_key");
        String signSecret = mConfig.getString("auth.anonymous.sign_secret");
        if (isEmpty(clientId) || isEmpty(apiKey) || isEmpty(signSecret)) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] signature = mac.doFinal((clientId + ":" + apiKey).getBytes(StandardCharsets.UTF_8));
            return "AIVS-Anonymous client_id=" + clientId + ", signature="
                    + Base64.getUrlEncoder().withoutPadding().encodeToString(signature);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
