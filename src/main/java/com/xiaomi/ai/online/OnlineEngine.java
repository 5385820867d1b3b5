/*
 * Wraps an AIVS Engine for online speech. The caller sets the listeners and then calls init, which
 * forces a fixed set of config keys, creates the Engine with a logging hook, registers four
 * capability adapters built from those listeners, and starts it. Audio, events, synthesis
 * requests, interrupt, restart and release then pass straight to that Engine, so every call other
 * than the setters needs init to have run first.
 */
package com.xiaomi.ai.online;

import android.content.Context;

import com.xiaomi.ai.android.core.Engine;
import com.xiaomi.ai.api.General;
import com.xiaomi.ai.api.Settings;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.core.AivsConfig;
import com.xiaomi.ai.core.InstructionWrapper;
import com.xiaomi.ai.log.Logger;
import com.xiaomi.ai.log.LoggerHooker;
import com.xiaomi.ai.offline.SpeechEngine;
import com.xiaomi.ai.offline.data.TtsTone;
import com.xiaomi.ai.offline.log.SLogger;

import java.io.IOException;
import java.util.ArrayList;

public final class OnlineEngine {

    private static final String TAG = "OnlineEngine";
    /**
     * Prepended to every tag the Engine logs through the hook, so its lines can be told apart in
     * SLogger output.
     */
    private static final String PREFIX = "AIVS-";

    private OnlineConnectionResultListener mOnlineConnectionListener;
    private OnlineNlpResultListener mNlpListener;
    private AivsConfig mConfig;
    private Engine mEngine;
    private SpeechEngine.OnlineEngineListener mOnlineEngineListener;
    private Context mContext;

    public OnlineEngine(Context context) {
        this.mContext = context;
    }

    /**
     * Writes into the caller's config object and keeps it as mConfig, so getConfig returns that
     * same object with these overrides applied.
     */
    private void initOnlineEngine(Context context, AivsConfig config, boolean isHighPerformance) {
        // Calling init again releases and drops the old Engine before a new one is built.
        if (mEngine != null) {
            // 释放旧的engine
            mEngine.release();
            mEngine = null;
        }

        mConfig = config;
        // These keys are forced and override any values the caller placed in the config.
        mConfig.putBoolean("tts.enable_internal_player", false);
        mConfig.putInt("connection.default_channel_type", 1);
        mConfig.putInt("connection.channel_type", 1);
        mConfig.putString("tts.audio_type", "stream");
        mConfig.putBoolean("tts.enable_play_dialog_id", true);
        mConfig.putBoolean("tts.enable_play_finish_dialog_id", true);

        // When a global config event string is present, its ASR codec is copied into asr.codec,
        // but only if every optional level down to the codec is set. A parse failure is logged and
        // the step is skipped.
        String globalConfig = mConfig.getString("connection.global_config");
        // custom global config
        if (globalConfig != null) {
            Event<?> globalConfigEvent = null;
            try {
                globalConfigEvent = APIUtils.readEvent(globalConfig);
            } catch (IOException e) {
                SLogger.e(TAG, SLogger.throwableToString(e));
            }
            if (globalConfigEvent != null) {
                Settings.GlobalConfig payload = (Settings.GlobalConfig) globalConfigEvent.getPayload();
                if (payload.getAsr() != null && payload.getAsr().isPresent()) {
                    if (payload.getAsr().get().getFormat().isPresent()) {
                        if (payload.getAsr().get().getFormat().get().getCodec().isPresent()) {
                            String codec = payload.getAsr().get().getFormat().get().getCodec().get();
                            mConfig.putString("asr.codec", codec);
                            SLogger.i(TAG, "initOnlineEngine: codec is " + codec);
                        }
                    }
                }
            }
        }
        // Only when isHighPerformance is false are the VAD type and tracking keys overridden;
        // otherwise the caller's values stand.
        if (!isHighPerformance) {
            mConfig.putInt("asr.vad_type", 2);
            mConfig.putBoolean("track.enable", false);
        }

        // disable cloud control
        mConfig.putBoolean("connection.enable_cloud_control", false);
        mConfig.putBoolean("connection.enable_client_ping", false);
        mConfig.putBoolean("tts.decoded_by_client", true);
        mConfig.putBoolean("enable.wrapper", true);

        Settings.ClientInfo clientInfo = new Settings.ClientInfo();
        // A fresh random request id is appended, so each init gives the Engine a new engine id.
        clientInfo.setEngineId("aivs-offline-" + APIUtils.randomRequestId(false));
        // The device id goes into ClientInfo only when auth.support_multiply_client_id is true.
        if (mConfig.getBoolean("auth.support_multiply_client_id")) {
            clientInfo.setDeviceId(mConfig.getString("connection.device_id"));
            SLogger.i(TAG, "initAuth: deviceId = " + mConfig.getString("connection.device_id"));
        }
        // The auth type defaults to 5 when the config holds none, and Engine.create receives the
        // same default.
        SLogger.i(TAG, "initAuth: authType = " + mConfig.getInt("auth.auth_type",
                5));
        Logger.enableThreadTag(false);
        Logger.setLogLevel(3);

        // The receive timeouts are fixed just before the Engine is built, so the caller cannot
        // change them through the config.
        mConfig.putInt("tts.recv_timeout", 15);
        mConfig.putInt("asr.recv_timeout", 120);
        mEngine = Engine.create(context, mConfig, clientInfo, mConfig.getInt("auth.auth_type",
                5), new LoggerHooker() {
            @Override
            public void d(String tag, String msg) {
                SLogger.d(PREFIX + tag, msg);
            }

            @Override
            public void i(String tag, String msg) {
                SLogger.i(PREFIX + tag, msg);
            }

            @Override
            public void w(String tag, String msg) {
                SLogger.w(PREFIX + tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                SLogger.e(PREFIX + tag, msg);
            }
        });
        // Capabilities are registered right after creation, before init calls start.
        registerCapability();
    }

    /**
     * Each adapter captures the listener fields as they stand now, so a setter called after init
     * takes effect only at the next init. One connection listener serves both the error and the
     * connection adapters.
     */
    private void registerCapability() {
        mEngine.registerCapability(new InstructionCapabilityImpl(mNlpListener));
        mEngine.registerCapability(new ErrorCapabilityImpl(mOnlineConnectionListener));
        mEngine.registerCapability(new ConnectionCapabilityImpl(mOnlineConnectionListener));
        mEngine.registerCapability(new AuthCapabilityImpl(mOnlineEngineListener));
    }

    /**
     * isLowLatency is passed as isHighPerformance, so passing false applies the VAD and tracking
     * overrides.
     */
    public void init(AivsConfig config, boolean isLowLatency) {
        initOnlineEngine(mContext, config, isLowLatency);
        mEngine.start();
    }

    /**
     * Builds a Synthesize event for the text with the stream audio type and a RequestState context
     * that carries the tone's vendor and speaker, tags it with dialogId, and posts it to the
     * Engine.
     */
    public void synthesize(String text, TtsTone option, String dialogId) {
        ArrayList<com.xiaomi.ai.api.common.Context> contexts = new ArrayList<>();
        General.RequestState state = new General.RequestState();
        state.setTtsVendor(option.getVendor());
        state.setSpeaker(option.getSpeaker());
        contexts.add(APIUtils.buildContext(state));
        SpeechSynthesizer.Synthesize synthesize = new SpeechSynthesizer.Synthesize(text);
        Settings.TtsConfig ttsConfig = new Settings.TtsConfig();
        ttsConfig.setAudioType(Settings.TtsAudioType.STREAM);
        synthesize.setTts(ttsConfig);
        Event<SpeechSynthesizer.Synthesize> event = APIUtils.buildEvent(synthesize, contexts, dialogId);
        mEngine.postEvent(event);
    }

    public AivsConfig getConfig() {
        return mConfig;
    }

    public void interrupt(boolean isPause) {
        mEngine.interrupt(isPause);
    }

    public void postData(byte[] pcm, boolean isEndOfSpeech) {
        // The whole pcm array is sent on each call, from offset 0 up to its length.
        mEngine.postData(pcm, 0, pcm.length, isEndOfSpeech);
    }

    public void postEvent(Event<?> event) {
        mEngine.postEvent(event);
    }

    public void release() {
        mEngine.release();
    }

    public void restart() {
        mEngine.restart();
    }

    public void setOnlineConnectionListener(OnlineConnectionResultListener onlineConnectionListener) {
        this.mOnlineConnectionListener = onlineConnectionListener;
    }

    public void setOnlineEngineListener(SpeechEngine.OnlineEngineListener onlineEngineListener) {
        this.mOnlineEngineListener = onlineEngineListener;
    }

    public void setOnlineResultListener(OnlineNlpResultListener listener) {
        this.mNlpListener = listener;
    }

    /**
     * Receives connection state and engine errors; a single instance feeds both
     * ErrorCapabilityImpl and ConnectionCapabilityImpl.
     */
    public interface OnlineConnectionResultListener {
        void onPingTimeout();

        void onError(int errorCode, String detailInfo);

        void onConnected();

        void onDisconnected();

        void onDetectWeakNetwork(String weakNetwork);
    }

    /**
     * Receives wrapped instructions and binary TTS data through InstructionCapabilityImpl.
     */
    public interface OnlineNlpResultListener {
        void onInstruction(InstructionWrapper instruction);

        void onTtsData(byte[] data, String messageId);

        void onError(int errorCode, String detailInfo);
    }
}
