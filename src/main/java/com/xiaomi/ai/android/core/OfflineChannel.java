/*
 * Connects the SDK to an offline engine running in another app package, which it reaches through a
 * TransportClient, and turns that engine's callbacks into listener events. startConnect passes the
 * config to the client in a Bundle, starts it, and then waits on this object's monitor. It stops
 * waiting when onConnected or reportError calls notify, or when the timeout passes. The connect
 * outcome is written to the tracking data. The post and update methods forward data to the client
 * only while connected and hold the same monitor. stop passes the old client to a background task
 * and resets the connection state.
 */
package com.xiaomi.ai.android.core;

import android.content.Context;
import android.os.Bundle;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.android.capability.ResourceCapability;
import com.xiaomi.ai.android.rpcclient.core.TransportClient;
import com.xiaomi.ai.android.rpcclient.log.LoggerHooker;
import com.xiaomi.ai.android.rpcclient.log.RLogger;
import com.xiaomi.ai.android.utils.NetworkUtils;
import com.xiaomi.ai.api.Settings;
import com.xiaomi.ai.api.SpeechRecognizer;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.common.Message;
import com.xiaomi.ai.auth.AuthProvider;
import com.xiaomi.ai.core.AivsConfig;
import com.xiaomi.ai.core.Channel;
import com.xiaomi.ai.core.ChannelListener;
import com.xiaomi.ai.core.EventWrapper;
import com.xiaomi.ai.core.InstructionWrapper;
import com.xiaomi.ai.error.AivsError;
import com.xiaomi.ai.log.Logger;
import com.xiaomi.ai.track.TrackData;
import com.xiaomi.ai.utils.NamedRunnable;
import com.xiaomi.ai.utils.TextUtil;
import com.xiaomi.ai.utils.ThreadPoolUtil;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 此Channel是负责标准离线引擎client的预处理与回调处理
 * Offline引擎在TransportClient的实例中。
 * 1、start为connect的实现，需要确认连接的结果。
 * 2、post/send为传递至Offline引擎处理
 * 3、stop不需要同步
 **/
public class OfflineChannel extends Channel implements TransportClient.ResultCallback {
    private static final String TAG = "OfflineChannel";

    /**
     * Last error reported by the engine, returned by getError; until reportError first runs it
     * holds the default 40010008 disconnect error.
     */
    private AivsError error = new AivsError(40010008,"Network disconnected");
    private String servicePackage;
    private Context context;
    private CapabilityProvider capabilityProvider;
    private TransportClient transportClient;
    /**
     * Volatile because engine callbacks set it while startConnect reads it after its wait, and the
     * post methods check it before locking.
     */
    private volatile boolean connected;

    /**
     * Both constructors call initialize, which throws IllegalArgumentException when the offline
     * service package is not configured.
     */
    public OfflineChannel(Context context, AivsConfig aivsConfig, Settings.ClientInfo clientInfo, int authType, ChannelListener listener, CapabilityProvider capabilityProvider) {
        super(aivsConfig, clientInfo, authType, listener);
        this.capabilityProvider = capabilityProvider;
        initialize(context);
    }

    public OfflineChannel(Context context, AivsConfig aivsConfig, Settings.ClientInfo clientInfo, AuthProvider authProvider, ChannelListener listener, CapabilityProvider capabilityProvider) {
        super(aivsConfig, clientInfo, authProvider, listener);
        this.capabilityProvider = capabilityProvider;
        initialize(context);
    }

    /**
     * Records the error in the connect track node and the track data, then converts codes only
     * when already connected. For example, 802 with the network available becomes 851, and 820
     * without the network becomes 850. Other codes pass through unchanged.
     */
    private void reportError(int errorCode, String description) {
        if (trackNode != null)
            trackNode.put("msg","code=" + errorCode + ", msg=" + description);
        
        if(mTrackData != null)
            mTrackData.set("sdk.connect.error.msg","code=" + errorCode + ", msg=" + description);
        Logger.b(TAG, "onError: code=" + errorCode + ", msg=" + description);
        if (connected) {
            // 已连接时按当前网络状态转换错误码
            if (errorCode == 801 || errorCode == 802 || errorCode == 803) {
                if (NetworkUtils.isNetworkAvailable(this.context)) {
                    errorCode = 851;
                } else {
                    errorCode = 850;
                }
            } else if (errorCode == 820) {
                if (NetworkUtils.isNetworkAvailable(this.context)) {
                    errorCode = 852;
                } else {
                    errorCode = 850;
                }
            }
            error = new AivsError(errorCode, description);
            // A connected channel losing the engine is reported to the listener as a disconnect,
            // not as a failed connect.
            getListener().onDisconnected(this);
        } else {
            error = new AivsError(errorCode, description);
        }
        // During a connect attempt, notifyAll wakes startConnect early so it sees connected still
        // false and takes the failure path. After a connection, stop tears the client down
        // instead.
        if (!connected)
            synchronized (this) {
                this.notifyAll();
            }
        else
            stop();
    }

    /**
     * Connect-phase tracking entry; created only when track.enable is set and set back to null
     * once added to the track process.
     */
    private ObjectNode trackNode;
    
    private void initialize(Context context) {
        this.context = context;
        this.servicePackage = mAivsConfig.getString("connection.offline_service_package");
        if (TextUtil.isEmpty(this.servicePackage)) {
            throw new IllegalArgumentException("servicePackage is null!");
        }
        // Routes the RPC client's debug, warn, info and error logs to Logger.a, Logger.d, Logger.c
        // and Logger.b respectively.
        RLogger.setLogHooker(new LoggerHooker() {
            @Override
            public void d(String tag, String msg) {
                Logger.a(tag, msg);
            }

            @Override
            public void w(String tag, String msg) {
                Logger.d(tag, msg);
            }

            @Override
            public void i(String tag, String msg) {
                Logger.c(tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                Logger.b(tag, msg);
            }
        });
    }

    @Override
    public String getChannelType() {
        return "offline";
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public AivsError getError() {
        return this.error;
    }

    @Override
    public boolean isConnected() {
        return this.connected;
    }

    @Override
    public void onConnected() {
        // Set before notify so the thread woken in startConnect sees true when it checks
        // connected.
        this.connected = true;
        getListener().onConnected(this);
        synchronized (this) {
            this.notify();
        }
    }

    @Override
    public void onDisconnected() {
        // An engine-side disconnect goes through the same path as an error, using code 40010008.
        reportError(40010008, "connect fail");
    }

    @Override
    public void onError(Bundle bundle) {
        if (bundle == null) {
            Logger.b(TAG, "onError: bundle is null");
            return;
        }
        // Bundle.getInt returns 0 when the "code" key is absent, so a bundle without a code is
        // reported as error 0.
        int errorCode = bundle.getInt("code");
        String description = bundle.getString("msg");
        reportError(errorCode, description);
    }

    // 处理从引擎传来的instruction
    @Override
    public void onMessage(Bundle bundle) {
        if (bundle == null) {
            Logger.b(TAG, "onMessage: bundle is null");
            return;
        }
        String instruction = bundle.getString("instruction");
        String dialogId = bundle.getString("dialogId");
        String transactionId = bundle.getString("transactionId");
        if (TextUtil.isEmpty(instruction)) {
            Logger.b(TAG, "onMessage: msg is null");
            return;
        }

        try {
            // Parses the raw instruction JSON; a parse failure raises IOException, which is
            // logged, and the message is dropped without reaching the listener.
            Instruction<?> parsedInstruction = APIUtils.readInstruction(instruction);
            // A non-empty dialogId or transactionId in the bundle replaces whatever the
            // instruction JSON carried.
            if (!TextUtil.isEmpty(dialogId)) {
                parsedInstruction.setDialogId(dialogId);
            }
            if (!TextUtil.isEmpty(transactionId)) {
                parsedInstruction.getHeader().setTransactionId(transactionId);
            }
            if ("SpeechRecognizer.RecognizeResult".equals(parsedInstruction.getFullName())) {
                // isFinal arrives as a string; Boolean.parseBoolean gives true only for "true" in
                // any letter case, so "yes" or "1" set false.
                String isFinal = bundle.getString("isFinal");
                if (!TextUtil.isEmpty(isFinal)) {
                    ((SpeechRecognizer.RecognizeResult) parsedInstruction.getPayload()).setIsFinal(Boolean.parseBoolean(isFinal));
                }
            }
            String parsedDialogId = "";
            if (parsedInstruction.getDialogId().isPresent()) {
                parsedDialogId = parsedInstruction.getDialogId().get();
            }
            Logger.c(TAG, "onInstruction: " + parsedInstruction.getFullName() + "," + parsedDialogId);
            // The listener receives both the parsed instruction and the original JSON string.
            mListener.onInstruction(this, new InstructionWrapper(parsedInstruction, instruction));
        } catch (IOException e) {
            Logger.b(TAG, Logger.throwableToString(e));
        }
    }

    // 处理从引擎传来的Binary
    @Override
    public void onBinary(Bundle bundle) {
        if (bundle == null) {
            Logger.b(TAG, "onMessage: bundle is null");
            return;
        }
        // A missing "binary" entry yields null, which is still forwarded to the listener.
        byte[] binary = bundle.getByteArray("binary");
        Logger.c(TAG, "onBinary：" + (binary== null ? "null" : binary.length));
        mListener.onBinaryMessage(this, binary);
    }

    // 向引擎提供鉴权token
    @Override
    public Bundle onGetToken(Bundle bundle) {
        if (bundle == null) {
            Logger.b(TAG, "onGetToken: bundle is null");
            return null;
        }
        // The requested auth type is only logged; the token always comes from the channel's auth
        // provider, refreshed when forceRefresh is true.
        int authType = bundle.getInt("type");
        boolean forceRefresh = bundle.getBoolean("forceRefresh");
        Logger.c(TAG, "onGetToken: authType=" + authType
                + ", forceRefresh=" + forceRefresh);
        String token = mAuthProvider.getAuthHeader(forceRefresh, false,null);
        Bundle result = new Bundle();
        // The "token" value is whatever the auth provider returned, including null.
        result.putString("token", token);
        return result;
    }

    @Override
    public Bundle onGetResource(Bundle bundle) {
        if (bundle == null) {
            Logger.b(TAG, "onGetResource: bundle is null");
            return null;
        }
        // Type selects the resource: 1 apps, 2 contacts, 3 skills, 4 top contacts, 5 IoT data. Any
        // other value, a missing capability, or a null JSON result makes the method return null.
        int type = bundle.getInt("type");

        ResourceCapability capability = capabilityProvider.getCapability(ResourceCapability.class);
        if (capability == null) {
            return null;
        }
        JSONObject object = null;
        switch (type) {
            case 1:
                object = capability.onGetAppList();
                break;
            case 2:
                object = capability.onGetContactList();
                break;
            case 3:
                object = capability.onGetSkillList();
                break;
            case 4:
                object = capability.onGetTopContactList();
                break;
            case 5:
                object = capability.onGetIotData();
                break;
            default:
                Logger.b(TAG, "onGetResource: tye is unkown. type is" + type);
                break;
        }

        if (object != null) {
            Bundle result = new Bundle();
            // The resource travels to the engine as a JSON string under "resource".
            result.putString("resource", object.toString());
            return result;
        }

        return null;
    }

    @Override
    protected boolean startConnect(boolean reset_context) {
        Logger.c(TAG, "startConnect");
        // A second start while connected does nothing and reports false rather than reconnecting.
        if (isConnected()) { // 若已经启动，则返回false
            return false;
        }
        if (mAivsConfig.getBoolean("track.enable")) {
            mTrackData = new TrackData(mTrackInfo);
            mListener.onSetTrackData(this, mTrackData);
            updateTrackTimestamp("sdk.connect.start", System.currentTimeMillis());
            trackNode = APIUtils.getObjectMapper().createObjectNode().put("type", "connect");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("aivs.env", mAivsConfig.getInt("aivs.env"));
        bundle.putInt("auth.auth_type", this.mAuthType);
        // These keys form the engine's startup configuration, which setBundle passes to the client
        // before start.
        bundle.putString("connection.device_id", this.mClientInfo.getDeviceId().get());
        bundle.putString("connection.user_agent", mAivsConfig.getString("connection.user_agent"));
        bundle.putString("auth.client_id", mAivsConfig.getString("auth.client_id"));
        bundle.putBoolean("connection.speech_only_offline", mAivsConfig.getBoolean("connection.speech_only_offline"));
        bundle.putInt("capability.version", mAivsConfig.getInt("capability.version"));
        bundle.putInt("log.level", Logger.getLogLevel());
        bundle.putBoolean("enable.debug", mAivsConfig.getBoolean("enable.debug"));

        Message initEvent = getInitEvent();
        String initEventString = null;
        try {
            initEventString = initEvent.toJsonString();
        } catch (JsonProcessingException e) {
            Logger.b(TAG, Logger.throwableToString(e));
        }
        if (initEventString != null) {
            bundle.putString("connection.global_config", initEventString);
        }

        String engineMode = mAivsConfig.getString("connection.engine_mode");
        if (!TextUtil.isEmpty(engineMode)) {
            bundle.putString("connection.engine_mode", engineMode);
        }

        // A new client is created on each connect attempt; stop sets the previous one to null.
        transportClient = new TransportClient(this.context, this.servicePackage);
        // 注册引擎的CallBack函数。
        transportClient.registerCallback(this);
        // 将传给引擎的数据投送到引擎
        transportClient.setBundle(bundle);
        // A false return from start skips the wait and is tracked as a bind service error.
        if (transportClient.start()) {
            // 等待引擎的连接结果(OnConnected/OnError)
            int connectTimeout = mAivsConfig.getInt("connection.offline_connect_timeout", 3);
            synchronized (this) {
                try {
                    this.wait(connectTimeout * 1000L);
                } catch (InterruptedException e) {
                    Logger.b(TAG, Logger.throwableToString(e));
                }
            }

            if (!connected) {
                Logger.b(TAG, "start failed");
                if (this.trackNode != null) {
                    this.trackNode.put("result", -1);
                    this.trackNode.put("timestamp", System.currentTimeMillis());
                    // A message already set by reportError is kept; "connection time out" only
                    // fills an empty slot, as it does in the track data below.
                    if (!this.trackNode.hasNonNull("msg"))
                        this.trackNode.put("msg", "connection time out");
                    if (mTrackData!=null && !mTrackData.getJsonNode().hasNonNull("sdk.connect.error.msg"))
                        updateTrack("sdk.connect.error.msg", "connection time out");
                    addTrackProcess(this.trackNode);
                    updateTrack("sdk.connect.error.step", "connect");
                    updateTrackTimestamp("sdk.disconnect", System.currentTimeMillis());
                    trackNode = null;
                }
                // A failed or timed-out attempt stops the client so it does not remain bound.
                stop();
            } else {
                if (this.trackNode != null) {
                    this.updateTrackTimestamp("sdk.connect.finish", System.currentTimeMillis());
                    this.trackNode.put("result", 0);
                    this.trackNode.put("timestamp", System.currentTimeMillis());
                    this.addTrackProcess(trackNode);
                    this.trackNode = null;
                }
            }
        } else {
            if (this.trackNode != null) {
                this.trackNode.put("result", -1);
                this.trackNode.put("timestamp", System.currentTimeMillis());
                if (!this.trackNode.hasNonNull("msg"))
                    this.trackNode.put("msg", "bind service error");
                if (mTrackData!=null && !mTrackData.getJsonNode().hasNonNull("sdk.connect.error.msg"))
                    updateTrack("sdk.connect.error.msg", "bind service error");
                addTrackProcess(this.trackNode);
                updateTrack("sdk.connect.error.step", "connect");
                updateTrackTimestamp("sdk.disconnect", System.currentTimeMillis());
                trackNode = null;
            }
            connected = false;
        }
        // The result is recorded on both the success and the failure paths, and the track is
        // finished at most once per attempt.
        updateTrack("sdk.connect.result", connected ? "success" : "failed");
        if ( mTrackData!=null )
            mTrackData.finishTrack();
        return connected;
    }

    @Override
    public boolean postEvent(EventWrapper eventWrapper) {
        // This check runs before locking; stop may clear the client in between, hence the null
        // check inside the lock.
        if (!isConnected()) {
            Logger.c(TAG, "postEvent: is not connected");
            return false;
        }
        Event<?> event = eventWrapper.getEvent();
        Logger.c(TAG, "postEvent:" + event.getFullName() + "," + event.getId());
        synchronized (this) {
            try {
                if (transportClient == null) {
                    Logger.b(TAG, "postEvent: mTransportClient is null");
                    // A connected channel without a client is inconsistent, so it is stopped and
                    // the event is refused.
                    stop();
                    return false;
                }
                Bundle bundle = new Bundle();
                bundle.putLong("time", System.currentTimeMillis());
                // The engine receives the event's original JSON string together with the send
                // time.
                bundle.putString("event", eventWrapper.getOriginal());
                transportClient.sendMessage(bundle);
            } catch (Exception e) {
                Logger.b(TAG, Logger.throwableToString(e));
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean postEvent(Event event) {
        try {
            // Serializes the event first; a JSON failure is reported to the listener as 40010002
            // and nothing is sent.
            return postEvent(new EventWrapper(event, event.toJsonString()));
        } catch (JsonProcessingException e) {
            Logger.b(TAG, "send: event failed, required field not set");
            getListener().onError(this, new AivsError(40010002, "required field not set"));
            return false;
        }
    }

    @Override
    public boolean postData(byte[] data) {
        if (!isConnected()) {
            Logger.c(TAG, "postData: is not connected");
            return false;
        }
        synchronized (this) {
            try {
                if (transportClient == null) {
                    Logger.b(TAG, "postData1: mTransportClient is null");
                    stop();
                    return false;
                }
                // A null array is logged as length 0 but still sent under "binary".
                Logger.c(TAG, "postData: " + (data == null ? 0 : data.length));
                Bundle bundle = new Bundle();
                bundle.putLong("time", System.currentTimeMillis());
                bundle.putByteArray("binary", data);
                transportClient.sendBinary(bundle);
            } catch (Exception e) {
                Logger.b(TAG, Logger.throwableToString(e));
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean postData(byte[] data, int offset, int length) {
        if (!isConnected()) {
            Logger.c(TAG, "postData2: is not connected");
            return false;
        }
        synchronized (this) {
            try {
                if (transportClient == null) {
                    Logger.b(TAG, "postData2: mTransportClient is null");
                    stop();
                    return false;
                }
                Logger.c(TAG, "postData2: " + (data == null ? 0 : data.length));
                // Copies only the requested slice. For example, offset 4 and length 10 send bytes
                // 4 to 13 of data. A negative length or a slice past the end throws an exception,
                // which is caught, and the method returns false.
                byte[] realData = new byte[length];
                System.arraycopy(data, offset, realData, 0, length);
                Bundle bundle = new Bundle();
                bundle.putLong("time", System.currentTimeMillis());
                bundle.putByteArray("binary", realData);
                transportClient.sendBinary(bundle);
            } catch (Exception e) {
                Logger.b(TAG, Logger.throwableToString(e));
                return false;
            }
        }
        return true;
    }

    @Override
    public int getFailureCode() {
        // Both code getters return constant 0 regardless of the connection state or the error
        // field.
        return 0;
    }

    @Override
    public int getErrorCode() {
        return 0;
    }

    /**
     * Holds the client captured when stop runs, so the field can be set to null at once while the
     * client's own stop runs on the thread pool.
     */
    private class StopTask extends NamedRunnable {
        private TransportClient transportClient;

        public StopTask(TransportClient transportClient) {
            super(TAG);
            this.transportClient = transportClient;
        }

        @Override
        protected void runTask() {
            try {
                TransportClient client = this.transportClient;
                if (client != null) {
                    // A null client is skipped, so submitting a task after the field has already
                    // been set to null does no harm.
                    client.stop();
                }
            } catch (Exception e) {
                Logger.b(TAG, Logger.throwableToString(e));
            }
        }
    }

    @Override
    public void stop() {
        Logger.c(TAG, "stop");
        // A null client is only logged; the stop task is submitted anyway and does nothing.
        if (transportClient == null) {
            Logger.c(TAG, "stop: mTransportClient is null");
        }
        ThreadPoolUtil.EXECUTOR.execute(new StopTask(transportClient));
        // If a connect attempt is still waiting, this wakes it so it sees connected false instead
        // of sleeping until the timeout.
        if (!connected) {
            synchronized (this) {
                this.notify();
            }
        }
        // Both fields are cleared after the task is submitted, so later post calls fail their
        // connected check.
        this.transportClient = null;
        this.connected = false;
    }

    /**
     * Sends a resource update of the given type to the engine. The connected and null-client
     * checks work as in postEvent, and any failure makes it return false.
     */
    public boolean updateResource(int type, String values) {
        if (!isConnected()) {
            Logger.c(TAG, "updateResource: is not connected");
            return false;
        }
        synchronized (this) {
            try {
                if (transportClient == null) {
                    Logger.b(TAG, "updateResource: mTransportClient is null");
                    stop();
                    return false;
                }
                Logger.c(TAG, "updateResource: type=" + type);
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                bundle.putString("resource", values);
                transportClient.updateResource(bundle);
            } catch (Exception e) {
                Logger.b(TAG, Logger.throwableToString(e));
                return false;
            }
        }
        return true;
    }
}
