/*
 * Owns one SpeechEngine per client tag and dispatches the calls it receives as a
 * ProxyInterface.ResultCallback to the matching engine. onRegister builds the engine on a pooled
 * thread: it turns the client's parameter bundle into an AivsConfig and wires the three RPC
 * listeners so engine output flows back through TransportService to the same tag. It then
 * initialises, stores and starts the engine. onMessage, onBinary and updateResource look the
 * engine up by tag and forward events, audio and resource data, while onUnregister stops it and
 * removes it. Calls for a tag whose registration has not finished find no engine and are logged
 * and dropped.
 */
package com.xiaomi.ai.android.rpcserver.speech;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.ai.android.rpcserver.log.RLogger;
import com.xiaomi.ai.android.rpcserver.server.ProxyInterface;
import com.xiaomi.ai.android.rpcserver.server.TransportService;
import com.xiaomi.ai.android.rpcserver.utils.GlobalThread;
import com.xiaomi.ai.android.utils.NetworkUtils;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.core.AivsConfig;
import com.xiaomi.ai.core.EventWrapper;
import com.xiaomi.ai.offline.SpeechEngine;
import com.xiaomi.ai.offline.core.SpeechConfig;
import com.xiaomi.ai.offline.log.SLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpeechManager implements ProxyInterface.ResultCallback {

    private static final String TAG = "SpeechManager";

    // engine not ready
    private static final int SPEECH_NOT_READY = 805;

    /**
     * Tag-to-engine map. It is written from pool threads in onRegister and read from the callback
     * methods, so it is a ConcurrentHashMap.
     */
    private Map<String, SpeechEngine> mEngineMap;

    private Context mContext;

    public SpeechManager(Context context) {
        mContext = context;
        mEngineMap = new ConcurrentHashMap<>();
    }

    /**
     * Starts from fixed connection and auth defaults, then overlays client values only where they
     * are set: user agent and device id when non-empty, auth type when above 0, env when 0 or
     * more. Client id, offline-only flag, debug flag and capability version are copied
     * unconditionally, so absent keys become null, false or 0. A null bundle returns just the
     * defaults. The method also sets the global SLogger level.
     */
    private AivsConfig getConfig(Bundle parameters) {
        AivsConfig aivsConfig = new AivsConfig();
        aivsConfig.putInt("auth.req_token_mode", 1);
        aivsConfig.putBoolean("connection.enable_lite_crypt", false);
        aivsConfig.putBoolean("auth.enable_splice_auth", false);
        aivsConfig.putBoolean("auth.support_multiply_client_id", true);
        aivsConfig.putInt("connection.keep_alive_type", 1);
        aivsConfig.putInt("connection.max_keep_alive_time", 60);

        if(parameters == null) {
            return aivsConfig;
        }

        String userAgent = parameters.getString("connection.user_agent");
        RLogger.i(TAG, "getConfig: userAgent=" + userAgent);
        if(!TextUtils.isEmpty(userAgent)) {
            // Appends the host app's version name. For example, agent "Foo/1.0" becomes "Foo/1.0
            // XAEE/2.3" when versionName is 2.3. If the lookup fails, the suffix is "XAEE/" with
            // nothing after it.
            userAgent += " XAEE/" + getVersionName(mContext);
            aivsConfig.putString("connection.user_agent", userAgent);
        }

        int authType = parameters.getInt("auth.auth_type", 0);
        RLogger.i(TAG, "getConfig: authType=" + authType);
        if(authType > 0) {
            aivsConfig.putInt("auth.auth_type", authType);
        }

        String deviceId = parameters.getString("connection.device_id");
        RLogger.d(TAG, "getConfig: deviceId=" + deviceId);
        if(!TextUtils.isEmpty(deviceId)) {
            aivsConfig.putString("connection.device_id", deviceId);
        }

        String globalConfig = parameters.getString("connection.global_config");
        RLogger.d(TAG, "getConfig: globalConfig=" + globalConfig);
        if(!TextUtils.isEmpty(globalConfig)) {
            aivsConfig.putString("connection.global_config", globalConfig);
        }

        int env = parameters.getInt("aivs.env", -1);
        RLogger.i(TAG, "getConfig: env=" + env);
        if(env > -1) {
            aivsConfig.putInt("aivs.env", env);
        }

        aivsConfig.putBoolean("connection.speech_only_offline", parameters.getBoolean("connection.speech_only_offline"));
        RLogger.i(TAG, "getConfig: SPEECH_ONLY_OFFLINE=" + parameters.getBoolean("connection.speech_only_offline"));
        aivsConfig.putString("auth.client_id", parameters.getString("auth.client_id"));
        String engineMode = parameters.getString("connection.engine_mode");
        if(!TextUtils.isEmpty(engineMode)) {
            aivsConfig.putString("connection.engine_mode", engineMode);
        }
        aivsConfig.putInt("capability.version", parameters.getInt("capability.version"));
        RLogger.i(TAG, "getConfig: capability version=" + parameters.getInt("capability.version"));
        aivsConfig.putBoolean("enable.debug", parameters.getBoolean("enable.debug"));

        int logLevel = parameters.getInt("log.level", 2);
        RLogger.i(TAG, "getConfig: logLevel=" + logLevel);
        // map the client log level to the SLogger level
        switch (logLevel) {
            // Traced: client 0 gives 6, 1 gives 5 and 3 stays 3. Level 2 or any other value,
            // including a missing key (default 2), gives 4.
            case 0:
                logLevel = 6;
                break;
            case 1:
                logLevel = 5;
                break;
            case 2:
            default:
                logLevel = 4;
                break;
            case 3:
                logLevel = 3;
                break;
        }
        SLogger.setLogLevel(logLevel);
        // clientVersion is only logged and does not enter the config.
        int clientVersion = parameters.getInt("clientVersion");
        RLogger.i(TAG, "getConfig: clientVersion = " + clientVersion);

        return aivsConfig;
    }

    /**
     * 获取PackageName所对应的版本号信息
     */
    public static String getVersionName(Context context) {
        // Returns an empty string when getPackageInfo throws NameNotFoundException.
        String versionName = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            RLogger.throwableToString(e);
        }
        return versionName;
    }

    /**
     * Reports SPEECH_NOT_READY in the same code/msg bundle shape that
     * RPCSpeechResultListener.onError uses.
     */
    private void notifyError(String tag) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", SPEECH_NOT_READY);
        bundle.putString("msg", "speech not ready");
        TransportService.onError(tag, bundle);
    }

    /**
     * Posts a client audio chunk to the tag's engine: the whole array, offset 0 to its length,
     * with the bundle passed along. A missing engine, a null bundle or an absent binary key each
     * end the call with only a log.
     */
    @Override
    public void onBinary(String tag, Bundle bundle) {
        SpeechEngine engine = mEngineMap.get(tag);
        if (engine == null) {
            RLogger.e(TAG, "onBinary: can not find engine. tag = " + tag);
            return;
        }
        if(bundle == null) {
            RLogger.e(TAG, "onBinary: bundle is null");
            return;
        } else {
            byte[] data = bundle.getByteArray("binary");
            if (data == null){
                RLogger.e(TAG, "onBinary: data is null");
            } else {
                RLogger.i(TAG, "onBinary: tag = " + tag + " data length = " + data.length);
                engine.postData(data, 0, data.length, bundle);
            }
        }
    }

    /**
     * Parses the text under the event key with APIUtils.readEvent and posts the parsed event
     * together with the original string. An empty string, a failed parse or any thrown exception
     * drops the event after logging.
     */
    @Override
    public void onMessage(String tag, Bundle bundle) {
        SpeechEngine engine = mEngineMap.get(tag);
        if (engine == null) {
            RLogger.e(TAG, "onBinary: can not find engine. tag = " + tag);
            return;
        }

        try {
            if(bundle == null) {
                RLogger.e(TAG, "onMessage: bundle is null");
                return;
            }
            String eventStr = bundle.getString("event");
            if (TextUtils.isEmpty(eventStr)) {
                RLogger.e(TAG, "onMessage: event is null, " + eventStr);
                return;
            }
            Event event = APIUtils.readEvent(eventStr);
            if (event == null) {
                RLogger.e(TAG, "onMessage: parse event is null");
                return;
            }
            // 3: debug log level, print the full event
            if (RLogger.getLogLevel() == 3) {
                RLogger.i(TAG, "onMessage: " + event.toString());
            } else {
                RLogger.i(TAG, "onMessage: " + event.getFullName() +", " + event.getId());
            }
            engine.postEvent(new EventWrapper(event, eventStr), bundle);
        } catch (Exception e) {
            RLogger.e(TAG, RLogger.throwableToString(e));
        }
    }

    @Override
    public void onRegister(final String tag, final Bundle bundle) {
        RLogger.i(TAG, "onRegister: " + tag);
        // Engine creation, init and start run on GlobalThread.LIMITED_THREAD_POOL, so onRegister
        // returns at once and the connected or error signal reaches the client later from that
        // thread.
        GlobalThread.LIMITED_THREAD_POOL.submit(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
                final SpeechEngine engine = SpeechEngine.create(tag);
                SpeechConfig speechConfig = new SpeechConfig();
                AivsConfig aivsConfig = getConfig(bundle);
                boolean needCheck = false;
                // needCheck ends up true exactly when the network is available at registration. It
                // then suppresses the listener's onSpeechReady signal and makes this method check
                // isAsrResidentReady after start.
                if(TextUtils.equals("htp", "htp") && NetworkUtils.isNetworkAvailable(mContext)) {
                    needCheck = true;
                }
                // All three listeners are attached before init and keyed by the same tag, so
                // engine callbacks route back to this client.
                engine.setSpeechResourceListener(new RPCSpeechResourceListener(tag));
                engine.setSpeechResultListener(new RPCSpeechResultListener(tag, needCheck));
                engine.setOnlineEngineListener(new PRCOnlineEngineListener(tag));
                engine.init(mContext, aivsConfig, speechConfig);
                // The engine enters the map after init but before start. Until this point,
                // onMessage, onBinary and updateResource for the tag find nothing.
                mEngineMap.put(tag, engine);
                engine.start();
                // With needCheck false, readiness is announced by
                // RPCSpeechResultListener.onSpeechReady instead.
                if(needCheck) {
                    if (engine.isAsrResidentReady()) {
                        TransportService.onConnected(tag);
                        RLogger.i(TAG, "onRegister: engine is ready");
                    } else {
                        notifyError(tag);
                        RLogger.e(TAG, "onRegister: engine not ready");
                    }
                }
                RLogger.i(TAG, "onRegister: createEngine success. " + tag);
            }
        });
    }

    @Override
    public void onUnregister(String tag) {
        RLogger.i(TAG, "onUnregister: " + tag);
        SpeechEngine engine = mEngineMap.get(tag);
        if (engine == null) {
            RLogger.e(TAG, "onUnregister: can not find engine");
            return;
        }
        // stop runs before removal, so the engine is still in the map while stopping.
        engine.stop();
        mEngineMap.remove(tag);
    }

    /**
     * Forwards a resource update with the client's type and resource string. A missing type key
     * reads as 0, and a null resource is logged and ignored.
     */
    @Override
    public void updateResource(String tag, Bundle bundle) {
        SpeechEngine engine = mEngineMap.get(tag);
        if (engine == null) {
            RLogger.e(TAG, "updateResource: can not find engine. tag = " + tag);
            return;
        }

        if(bundle == null) {
            RLogger.e(TAG, "updateResource: bundle is null");
            return;
        }
        int type = bundle.getInt("type");
        String data = bundle.getString("resource");
        if (data == null){
            RLogger.e(TAG, "updateResource: data is null");
        } else {
            RLogger.i(TAG, "updateResource: type = " + type + " ,msg = " + data);
            engine.updateResource(type, data, bundle);
        }
    }
}
