// Stand-in for the maker's Android SDK com.xiaomi.ai.android.core.Engine, the cloud speech engine.
// It can be created, given capabilities, started, restarted, interrupted and released, but the
// cloud is never reachable: a start or an event is answered, on the engine's own thread, by
// ConnectionCapability.onDisconnected and ErrorCapability.onError(40010008), as the real engine
// does without network; audio is dropped. Sign-in (getAuthorization) needs no server here: it
// signs in locally with the anonymous credentials of the config (client id, api key, sign secret)
// and answers an authorization value made from them, or null when one is missing.
package com.xiaomi.ai.android.core;

import android.content.Context;

import com.xiaomi.ai.android.capability.Capability;
import com.xiaomi.ai.android.capability.ConnectionCapability;
import com.xiaomi.ai.android.capability.ErrorCapability;
import com.xiaomi.ai.api.Settings;
import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.core.AivsConfig;
import com.xiaomi.ai.error.AivsError;
import com.xiaomi.ai.log.Logger;
import com.xiaomi.ai.log.LoggerHooker;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Engine implements CapabilityProvider {
    private static final String TAG = "Engine";
    public static final int ERROR_NETWORK_DISCONNECTED = 40010008;

    private final AivsConfig mConfig;
    private final Map<Class<?>, Capability> mCapabilities = new ConcurrentHashMap<>();
    private final ExecutorService mCallbacks = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "AIVS-Engine");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean mStarted;
    private volatile boolean mReleased;

    private Engine(AivsConfig config) {
        mConfig = config;
    }

    public static Engine create(Context context, AivsConfig config, Settings.ClientInfo clientInfo, int authType) {
        return new Engine(config);
    }

    public static Engine create(Context context, AivsConfig config, Settings.ClientInfo clientInfo, int authType,
                                LoggerHooker hooker) {
        Logger.setLoggerHooker(hooker);
        return create(context, config, clientInfo, authType);
    }

    public boolean registerCapability(Capability capability) {
        if (capability == null) {
            return false;
        }
        for (Class<?> type = capability.getClass(); type != null && type != Capability.class; type = type.getSuperclass()) {
            mCapabilities.put(type, capability);
        }
        return true;
    }

    @Override
    public <T extends Capability> T getCapability(Class<T> type) {
        return type.cast(mCapabilities.get(type));
    }

    public boolean start() {
        if (mReleased) {
            return false;
        }
        mStarted = true;
        Logger.info(TAG, "start: connecting");
        reportUnreachable();
        return true;
    }

    public boolean restart() {
        Logger.info(TAG, "restart");
        return start();
    }

    public boolean postEvent(Event event) {
        if (!mStarted || mReleased) {
            return false;
        }
        Logger.info(TAG, "postEvent: " + (event == null ? null : event.getFullName()) + " not sent, cloud unreachable");
        reportUnreachable();
        return false;
    }

    public boolean postData(byte[] data, int offset, int length, boolean isEnd) {
        return false;
    }

    public boolean interrupt(boolean pause) {
        return false;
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

    public void release() {
        mReleased = true;
        mStarted = false;
        mCallbacks.shutdown();
    }

    private void reportUnreachable() {
        try {
            mCallbacks.execute(() -> {
                ConnectionCapability connection = getCapability(ConnectionCapability.class);
                if (connection != null) {
                    connection.onDisconnected();
                }
                ErrorCapability error = getCapability(ErrorCapability.class);
                if (error != null) {
                    error.onError(new AivsError(ERROR_NETWORK_DISCONNECTED, "Network disconnected"));
                }
            });
        } catch (java.util.concurrent.RejectedExecutionException e) {
            Logger.warn(TAG, "engine released");
        }
    }
}
