/*
 * Implements the speech engine by routing input either to an online controller or to a shared
 * offline SpeechController, and sending results back through a private callback thread. init
 * checks the capability version, builds the online controller, resource manager and tracker, and
 * then either enters proxy mode or registers with the shared engine loader so offline models load.
 * start reports readiness at once or defers it to EngineLoadListener and loadResource, depending
 * on load state. postData and postEvent drop input before initialization, after release and, for
 * the TTS mode, anything but synthesis. Errors, instructions and TTS audio are posted to the
 * callback thread, so listeners run off the caller's thread.
 */
package com.xiaomi.ai.offline.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.xiaomi.ai.android.utils.NetworkUtils;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.core.AivsConfig;
import com.xiaomi.ai.core.EventWrapper;
import com.xiaomi.ai.core.InstructionWrapper;
import com.xiaomi.ai.offline.SpeechEngine;
import com.xiaomi.ai.offline.capability.TtsEngine;
import com.xiaomi.ai.offline.controller.OnlineController;
import com.xiaomi.ai.offline.controller.TtsController;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.offline.session.EngineSession;
import com.xiaomi.ai.offline.state.EngineContext;
import com.xiaomi.ai.offline.state.SpeechState;
import com.xiaomi.ai.offline.track.SpeechDataTracker;
import com.xiaomi.ai.offline.track.TrackManager;
import com.xiaomi.ai.offline.utils.PreferenceUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class SpeechEngineImpl extends SpeechEngine {
    private static final String TAG = "SpeechEngineImpl";
    /**
     * Static, so every instance shares it: once any engine reaches onInitFinish, all engines pass
     * the initialized checks in postData and postEvent, and init on a later instance skips
     * initOffline.
     */
    public static volatile boolean mInitialized = false;
    private Context mContext;
    private SpeechController mController;
    private EngineLoadListener mEngineLoadListener;
    private OnlineController mOnlineController;
    private SpeechEngine.SpeechResultListener mResultListener;
    private SpeechEngine.SpeechResourceListener mResourceListener;
    private SpeechEngine.OnlineEngineListener mOnlineEngineListener;
    private TrackManager mTrackManager;
    private String mEngineId;
    private TtsProcessor mTtsProcessor;
    private TtsEngine.TtsResultListener mBypassTtsListener;
    private HandlerThread mCallbackHandlerThread;
    private Handler mCallbackHandler;
    private ResourceManager mResourceManager;
    /**
     * Set in init for the tts and emergency tts engine modes; postData then drops audio and
     * postEvent accepts only SpeechSynthesizer.Synthesize.
     */
    private boolean mIsTtsMode = false;
    /**
     * True only for the emergency tts mode.
     */
    private boolean mHighTtsPriority;
    /**
     * Set in init when offline is forced without debug; from then on postData, postEvent and start
     * bypass the offline pipeline entirely.
     */
    private boolean mProxyMode = false;
    /**
     * Set once by release; the response methods then log and drop output instead of posting it.
     */
    private boolean mReleased = false;
    private final EngineContext mEngineContext = new EngineContext();
    private final EngineSession mEngineSession = new EngineSession();
    /**
     * Set when start finds models still loading, so a later load result sends the ready callback;
     * cleared when that callback fires or on release.
     */
    private boolean mInitNeedCallback = false;
    /**
     * Read from connection.speech_only_offline, defaulting to false.
     */
    private boolean mForceOffline;

    /**
     * Only stored and returned in this class.
     */
    private boolean mMockWeakNet;

    public void setMockWeakNet(boolean mockWeakNet) {
        mMockWeakNet = mockWeakNet;
    }

    public boolean isMockWeakNet() {
        return mMockWeakNet;
    }

    /**
     * A random request id becomes the engine id when none is given.
     */
    public SpeechEngineImpl() {
        String requestId = APIUtils.randomRequestId(false);
        initEngine(requestId);
    }

    public SpeechEngineImpl(String engineId) {
        initEngine(engineId);
    }

    /**
     * Starts the callback thread that every response method posts to and takes the shared
     * SpeechController; release later quits this thread, so one instance gets one thread.
     */
    private void initEngine(String engineId) {
        this.mEngineId = engineId;

        mCallbackHandlerThread = new HandlerThread("CallbackHandler");
        mCallbackHandlerThread.start();
        mCallbackHandler = new Handler(mCallbackHandlerThread.getLooper());

        mController = SpeechController.getInstance();

        final String format = String.format(Locale.US, "versionName=%s, versionCode=%d, " +
                "engineId=%s, GIT_COMMIT=%s, spec version=%s", "1.19.31",
                20230626, mEngineId, "40f8ceea",
                "0.0.642");

        SLogger.w(TAG, format);
    }

    @Override
    public void setOnlineEngineListener(OnlineEngineListener onlineEngineListener) {
        mOnlineEngineListener = onlineEngineListener;
    }

    @Override
    public synchronized void postData(byte[] data, int offset, int len, Bundle extras) {
        postData(data, offset, len);
    }

    @Override
    public void init(Context context, AivsConfig globalConfig, SpeechConfig speechConfig) {

        final int clientCapabilityVersion = globalConfig.getInt("capability.version");
        // Accepted versions are 0 to 5 inclusive; a config with capability.version 6 reports error
        // 800 to a listener set before init and returns with no controllers built.
        if (clientCapabilityVersion < 0 || clientCapabilityVersion > 5) {
            SLogger.i(TAG, "init：clientCapabilityVersion=" + clientCapabilityVersion +
                    " ，CAPABILITY_VERSION=5");
            Optional.ofNullable(mResultListener).ifPresent(listener -> listener.onError(800, "version is not match"));
            return;
        }
        mContext = context;
        final boolean enableDebug = globalConfig.getBoolean("enable.debug");
        mForceOffline = globalConfig.getBoolean("connection.speech_only_offline", false);
        SLogger.i(TAG, "init: mForceOffline " + mForceOffline);
        // Forced offline without debug runs everything through the online controller in proxy mode
        if (mForceOffline && !enableDebug) {
            // Debug is switched on in the config before OnlineController is constructed, so the
            // controller receives the changed value.
            globalConfig.putBoolean("enable.debug", true);
            mProxyMode = true;
        }
        mOnlineController = new OnlineController(context, globalConfig, this, mProxyMode);
        mResourceManager = new ResourceManager(this);
        mTrackManager = new TrackManager(mContext, globalConfig, speechConfig);

        mResourceManager.initGlobalConfig(globalConfig);
        mResourceManager.initResource();
        if (mProxyMode) {
            SLogger.w(TAG, "init use proxy mode");
            return;
        }
        // When offline is disabled by preference, init stops after the online controller and
        // resources are set up; the error is delivered synchronously on the calling thread, not
        // through the callback thread.
        if (!PreferenceUtil.isOfflineEnable(context)) {
            SLogger.i(TAG, "init: offline disable");
            if (mResultListener != null) {
                mResultListener.onError(800, "offline close by cloud");
            }
            return;
        }
        // Registered before initOffline is called so the loader's results reach this engine
        // through EngineLoadListener; release unregisters it.
        mEngineLoadListener = new EngineLoadListener();
        mController.getEngineLoader().registerListener(mEngineLoadListener);
        mController.getEngineLoader().setReleaseTime(speechConfig.getLong("engine.dynamic.release.time"));
        // initOffline is skipped once any engine has reached onInitFinish, since the flag is
        // static; engines created later reuse the shared controller.
        if (!mInitialized) {
            mController.initOffline(mContext, speechConfig);
        } else {
            SLogger.w(TAG, "init: duplicate init " + this);
        }
        SLogger.d(TAG, "init: ENABLE_DEBUG=" + enableDebug);
        final String engineMode = globalConfig.getString("connection.engine_mode");
        // Both tts modes create the bypass TTS listener and the TtsProcessor; only the emergency
        // mode also raises TTS priority.
        if ("connection.mode_tts".equals(engineMode) || "connection.mode_emergency_tts".equals(engineMode)) {
            mIsTtsMode = true;
            if ("connection.mode_emergency_tts".equals(engineMode)) {
                mHighTtsPriority = true;
            }
            mBypassTtsListener = new TtsController.SpeechTtsResultListener(mController, this);
            mTtsProcessor = new TtsProcessor(this, mController);
        }
        SpeechDataTracker.getInstance(context).init(globalConfig);
    }

    @Override
    public void postEvent(EventWrapper eventWrapper, Bundle extras) {
        Event event = eventWrapper.getEvent();
        if (null != extras && mTrackManager != null) {
            final long timeStamp = extras.getLong("time");
            mTrackManager.trackEventIn(event, timeStamp);
            mTrackManager.set(event, "engine_id", mEngineId);
        }
        postEvent(eventWrapper);
    }

    @Override
    public void postData(byte[] data, int offset, int len) {
        // Order matters here: proxy mode forwards the requested slice before the initialized,
        // released and TTS checks.
        if (mController == null || offset < 0 || len < 0) {
            return;
        }
        // In proxy mode the requested slice is forwarded even when len is 0, and null data is
        // forwarded as null; offset 4 and len 320 copy indices 4 through 323.
        if (mProxyMode) {
            mOnlineController.postData(data == null ? null : Arrays.copyOfRange(data, offset, offset + len), false);
            return;
        }
        if (!mInitialized) {
            SLogger.w(TAG, "postData: SpeechController not initialized");
            return;
        }
        if (mReleased) {
            SLogger.w(TAG, "postData: SpeechEngine is released");
            return;
        }
        if (isTtsMode()) {
            SLogger.w(TAG, "postData: SpeechEngine is in tts mode");
            return;
        }

        if (data == null || len == 0) {
            SLogger.w(TAG, "postData: drop null data");
            return;
        }
        // A fresh array is handed over, so later writes to the caller's buffer do not reach the
        // controller; offset 160 and len 320 copy data[160..479] into a new 320-byte array.
        byte[] tempData = new byte[len];
        System.arraycopy(data, offset, tempData, 0, len);
        mController.sendData(tempData, this);
        // The loader is marked active after every accepted chunk, every accepted non-TTS event and
        // every load failure.
        mController.getEngineLoader().setActive();
    }

    @Override
    public void postEvent(EventWrapper eventWrapper) {
        final Event event = eventWrapper.getEvent();
        SLogger.i(TAG, "postEvent:" + SLogger.getEventStr(event));
        if (mProxyMode) {
            // In proxy mode a recognizer cancel interrupts the online controller instead of being
            // posted as an event, and none of the later checks apply.
            if ("SpeechRecognizer.Cancel".equals(event.getFullName())) {
                mOnlineController.interrupt();
            } else {
                mOnlineController.postEvent(event);
            }
            return;
        }
        if (mController == null) {
            return;
        }
        if (!mInitialized) {
            SLogger.w(TAG, "postEvent: SpeechController not initialized");
            return;
        }
        if (mReleased) {
            SLogger.w(TAG, "postEvent: SpeechEngine is released");
            return;
        }
        // In TTS mode only synthesize events pass; they go to the TtsProcessor rather than the
        // shared controller, and the engine loader is not notified.
        if (mIsTtsMode && !"SpeechSynthesizer.Synthesize".equals(event.getFullName())) {
            SLogger.w(TAG, "postEvent: SpeechEngine is in tts mode");
            return;
        }
        if (mIsTtsMode) {
            mTtsProcessor.sendFrontendEvent(event, this);
        } else {
            mController.sendEvent(event, this);
            mController.getEngineLoader().onEvent(event);
            mController.getEngineLoader().setActive();
        }
    }

    /**
     * Non-null only after init selected a tts mode.
     */
    public TtsEngine.TtsResultListener getBypassTtsListener() {
        return mBypassTtsListener;
    }

    public OnlineController getOnlineController() {
        return mOnlineController;
    }

    public SpeechEngine.OnlineEngineListener getOnlineEngineListener() {
        return mOnlineEngineListener;
    }

    public boolean isTtsMode() {
        return mIsTtsMode;
    }

    public boolean isHighTtsPriority() {
        return mHighTtsPriority;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void setSpeechResultListener(SpeechEngine.SpeechResultListener listener) {
        mResultListener = listener;
    }

    @Override
    public void setSpeechResourceListener(SpeechEngine.SpeechResourceListener listener) {
        mResourceListener = listener;
    }

    public SpeechEngine.SpeechResourceListener getResourceListener() {
        return mResourceListener;
    }

    @Override
    public synchronized void start() {
        SLogger.i(TAG, "start: isAsrResidentReady=" + mController.getSpeechState().isAsrResidentReady());
        if (mProxyMode) {
            // Proxy mode marks ASR init as succeeded in the shared state and reports readiness
            // without loading any model.
            mController.getSpeechState().setState(SpeechState.Stage.AsrInit, true);
            onInitFinish();
            return;
        }
        // With EngineLoader support, readiness depends only on the resident ASR. If it is ready,
        // readiness is reported now. If ASR state slot 1 is loading, or not yet started (the init
        // task runs on the ASR thread), the callback is deferred to loadResource. If it failed,
        // 801 is reported. The slot is read once, and start and loadResource hold this engine's
        // lock, so a load that ends meanwhile is seen by one of them.
        if (EngineLoader.isSupport()) {
            final int residentState = mController.getSpeechState().getState(SpeechState.Stage.AsrInit);
            if (residentState == SpeechState.State.SUCCESS) {
                onInitFinish();
            } else if (residentState == SpeechState.State.DOING || residentState == SpeechState.State.UNDO) {
                SLogger.d(TAG, "start: wait asr init");
                mInitNeedCallback = true;
            } else if (residentState == SpeechState.State.FAIL) {
                SLogger.w(TAG, "start: asr init exception");
                if (mResultListener != null) {
                    mResultListener.onError(801, "init Asr exception");
                }
            }
            return;
        }
        // Without EngineLoader support every model must succeed; if all failed, 801 is reported,
        // and if one is still loading, readiness waits for EngineLoadListener.onLoadResult.
        if (mController.getSpeechState().isAllSuccess()) {
            onInitFinish();
            return;
        } else if (mController.getSpeechState().isAllFailed()) {
            if (mResultListener != null) {
                mResultListener.onError(801, "init Asr exception");
            }
        }
        if (mController.getSpeechState().isOneModelLoading()) {
            mInitNeedCallback = true;
        } else if (mController.getSpeechState().isAllSuccess()) {
            onInitFinish();
        }

    }

    @Override
    public void stop() {
        release();
    }

    @Override
    public synchronized void release() {
        SLogger.i(TAG, "release");
        Optional.ofNullable(mOnlineController).ifPresent(OnlineController::release);
        mController.getEngineLoader().unregisterListener(mEngineLoadListener);
        mReleased = true;
        mInitNeedCallback = false;
        mCallbackHandler.removeCallbacksAndMessages(null);
        mCallbackHandlerThread.quit();
        Optional.ofNullable(mTrackManager).ifPresent(TrackManager::release);
    }

    @Override
    public boolean isAsrResidentReady() {
        return mController.getSpeechState().isAsrResidentReady();
    }

    @Override
    public void updateResource(int type, String data, Bundle params) {
        mResourceManager.updateResource(type, data, params);
    }

    @Override
    public String toString() {
        return "SpeechEngine-" + mEngineId;
    }

    public String getEngineId() {
        return mEngineId;
    }

    /**
     * Receives load results from the shared loader: ASR init results go to loadResource, other
     * failed stages go to loadFail, and a successful other stage sends readiness only without
     * EngineLoader support, when start deferred it and all models now succeed.
     */
    private class EngineLoadListener implements EngineLoader.LoadListener {
        @Override
        public void onRelease() {

        }

        @Override
        public void onLoadResult(int opType, boolean result) {
            if (opType == SpeechState.Stage.AsrInit) {
                loadResource(result);
                return;
            }
            if (!result) {
                loadFail(opType);
                return;
            }
            SLogger.i(TAG, "start: call isSupport=" + EngineLoader.isSupport() + ", isAllSuccess=" + mController.getSpeechState().isAllSuccess());
            // Locking the engine keeps this check and clear of mInitNeedCallback from interleaving
            // with start, which holds the same lock.
            synchronized (SpeechEngineImpl.this) {
                if (!EngineLoader.isSupport() && mInitNeedCallback && mController.getSpeechState().isAllSuccess()) {
                    mInitNeedCallback = false;
                    onInitFinish();
                }
            }
        }
    }

    /**
     * Maps the failed stage to an error: ASR reload, EOS and reject give 801, NLP 802, TTS 803,
     * and any other stage keeps 801 with an empty message. A failed NlpInit reports 802 with "Nlp
     * init exception".
     */
    public void loadFail(int opType) {
        SLogger.i(TAG, "loadFail: step=" + opType);
        int error = 801;
        String msg = "";
        switch (opType) {
            case SpeechState.Stage.AsrReload:
                error = 801;
                msg = "Asr load exception";
                break;
            case SpeechState.Stage.EosInit:
                error = 801;
                msg = "Eos init exception";
                break;
            case SpeechState.Stage.RejectInit:
                error = 801;
                msg = "Reject init exception";
                break;
            case SpeechState.Stage.NlpInit:
                error = 802;
                msg = "Nlp init exception";
                break;
            case SpeechState.Stage.TtsInit:
                error = 803;
                msg = "Tts init exception";
                break;
        }
        responseError(error, msg);
        mController.getEngineLoader().setActive();
    }

    /**
     * A failed ASR init reports 801 and loads nothing more. On success, a start deferred under
     * EngineLoader support gets its ready callback; otherwise the loader is told to load ASR and
     * then NLP.
     */
    public synchronized void loadResource(boolean result) {
        if (!result) {
            responseError(801, "Asr init exception");
            return;
        }
        SLogger.i(TAG, "loadResource: mInitNeedCallback=" + mInitNeedCallback + ", isSupport=" + EngineLoader.isSupport());
        if (EngineLoader.isSupport() && mInitNeedCallback) {
            mInitNeedCallback = false;
            onInitFinish();
        } else {
            mController.getEngineLoader().loadAsr();
            mController.getEngineLoader().loadNlp();
        }
    }

    /**
     * The static flag is set on the calling thread before posting, so postData and postEvent
     * accept input at once while onSpeechReady arrives later on the callback thread.
     */
    public void onInitFinish() {
        SLogger.i(TAG, "onInitFinish");
        mInitialized = true;
        mCallbackHandler.post(() -> {
                    if (mResultListener != null) {
                        mResultListener.onSpeechReady();
                    } else {
                        SLogger.e(TAG, "onInitFinish: listener is null");
                    }
                    SLogger.d(TAG, "onInitFinish: onSpeechReady called");
                }
        );
    }

    /**
     * After release errors are only logged. Otherwise the listener is called on the callback
     * thread and the engine session is cleared there, after the listener returns.
     */
    public void responseError(final int code, final String msg) {
        if (mReleased) {
            SLogger.d(TAG, "responseError: SpeechEngine is released, code " + code + " msg " + msg);
            return;
        }
        SLogger.d(TAG, "responseError: code " + code + " msg " + msg);
        mCallbackHandler.post(() -> {
                Optional.ofNullable(mResultListener).ifPresent(listener -> listener.onError(code, msg));
                mEngineSession.clear();
                SLogger.d(TAG, "responseError: clear instruction cache");
            }
        );
    }


    /**
     * pcm must be non-null, since its length is logged before anything else; the same array, not a
     * copy, reaches the listener on the callback thread.
     */
    public void responseTtsData(byte[] pcm, String instruct) {
        if (mReleased) {
            SLogger.w(TAG, "responseTtsData: SpeechEngine is released, " + pcm.length);
            return;
        }
        SLogger.d(TAG, "responseTtsData: " + pcm.length);
        mCallbackHandler.post(() -> Optional.ofNullable(mResultListener).ifPresent(listener -> listener.onTtsData(pcm, instruct)));
    }

    public void responseInstruction(final InstructionWrapper instructionWrapper) {
        final Instruction instruction = instructionWrapper.getInstruction();
        if (mReleased) {
            SLogger.w(TAG, "responseInstruction: SpeechEngine is released, " + SLogger.getInstructionStr(instruction));
            return;
        }
        SLogger.i(TAG, "responseInstruction: " + SLogger.getInstructionStr(instruction));
        mCallbackHandler.post(() -> {
                    handleResponseInstruction(instructionWrapper, instruction);
                }
        );
    }

    /**
     * The listener sees each instruction first; the session tracks it only when a listener is set,
     * the engine is not in TTS mode and the instruction is not General.Push.
     */
    private void handleResponseInstruction(InstructionWrapper instructionWrapper, Instruction instruction) {
        if (mResultListener != null) {
            mResultListener.onInstruction(instructionWrapper);
            if (!mIsTtsMode && !"General.Push".equals(instruction.getFullName())) {
                mEngineSession.handleInstruction(instruction, this);
            }
        }
    }

    public EngineSession getEngineSession() {
        return mEngineSession;
    }

    public TrackManager getTrackManager() {
        return mTrackManager;
    }

    public TtsProcessor getTtsProcessor() {
        return mTtsProcessor;
    }

    public EngineContext getEngineContext() {
        return mEngineContext;
    }

    /**
     * Needs init to have run, because the resource manager is created there.
     */
    public List<String> getSkillsList() {
        return mResourceManager.getSkillsList();
    }

    public boolean isNetworkAvailable() {
        // Forced offline makes this false whatever the device connection is; otherwise it follows
        // the network check on the stored context.
        return !mForceOffline && NetworkUtils.isNetworkAvailable(mContext);
    }
}
