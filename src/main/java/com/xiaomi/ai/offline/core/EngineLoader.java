/*
 * Coordinates staged loading and unloading of the offline speech models. Step one covers ASR
 * resident init, ASR reload, reject and EOS; step two covers NLP and TTS. Incoming events call
 * into loading for the stages that still need it. Each stage then reports back through
 * onLoadResult, which updates SpeechState, writes a failure code to a global setting, notifies
 * listeners, chains into NLP/TTS loading once step one succeeds, and records per-stage results for
 * tracking. setActive arms a timer that calls release, which unloads every controller and keeps
 * only the ASR resident and NLP preload results. init must run first, because the other methods
 * dereference the controller it stores.
 */
package com.xiaomi.ai.offline.core;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.offline.data.LoadResult;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.offline.manager.AudioUploadManager;
import com.xiaomi.ai.offline.state.SpeechState;
import com.xiaomi.ai.offline.track.SpeechDataTracker;
import com.xiaomi.ai.offline.utils.Timer;
import com.xiaomi.forcenativefree.JniInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class EngineLoader {

    private static final String TAG = "EngineLoader";
    /**
     * Supported flag.
     */
    private static final boolean SUPPORT;

    private static final String NLP_PRELOAD = "nlpPreload";

    static {
        // Read once when the class loads. When false, setActive does nothing and release stops
        // after the audio-work check.
        SUPPORT = SpeechConfig.FEATURE.isEnableDynamicLoader();
    }

    private final Object mLock = new Object();
    /**
     * Delay handed to the timer in setActive before release runs; setReleaseTime replaces it.
     */
    private long mReleaseTime = 160000L;
    private Context mContext;
    private SpeechController mSpeechController;
    private final List<LoadListener> mLoadListeners;
    /**
     * Set by preload when the resident ASR is not ready. It is cleared on the AsrInit result,
     * which then continues with loadAsr.
     */
    private boolean isPreloading;
    /**
     * Stage index mapped to the cost time given to trackCostTime; read when a LoadResult is built.
     * release keeps only the AsrInit entry.
     */
    private Map<Integer, Long> mTimeMap;
    /**
     * Copy-on-write, so the for-each loops here can remove entries while iterating over their
     * snapshot.
     */
    private List<LoadResult> mLoadResults;
    /**
     * Becomes true on the first supported release and is reported as is_reload in tracking.
     */
    private boolean mIsReleased;
    private long mAsrLoadTime;
    private boolean waitAsrInit;
    private final Timer mTimer;

    private static final String IS_ALL_SUCCESS = "is_all_success";
    private static final String IS_MODEL_EXIST = "is_model_exist";
    private static final String IS_RELOAD = "is_reload";
    private static final String STAGE_RESULTS = "stage_results";

    /**
     * Failure bitmask: bit (stage - 1) is set while that stage's last result was a failure.
     */
    private int mLoadResult = 0;

    public EngineLoader() {
        mTimeMap = new ConcurrentHashMap<>();
        mAsrLoadTime = 0;
        mLoadResults = new CopyOnWriteArrayList<>();
        mLoadListeners = new CopyOnWriteArrayList<>();
        isPreloading = false;
        mIsReleased = false;
        waitAsrInit = false;
        mTimer = new Timer();
    }

    /**
     * Only logs the stage states and the unsuccessful stages; it changes nothing.
     */
    private void checkAllLoadResult() {
        if (mSpeechController == null) {
            return;
        }
        final SpeechState state = mSpeechController.getSpeechState();
        final Set<Integer> unSuccessfulStage = state.findUnSuccessfulStage();
        SLogger.i(TAG, "check load result:" + state.logAllStageState()
                +", unsuccessful stages=" + unSuccessfulStage);
    }

    private void dispatchLoadResult(int state, boolean success) {
        for (LoadListener l : mLoadListeners) {
            if (l != null) {
                SLogger.d(TAG, "dispatchLoadResult: listener=" + l);
                l.onLoadResult(state, success);
            }
        }
    }

    private void dispatchRelease() {
        for (LoadListener l : mLoadListeners) {
            if (l != null) {
                SLogger.d(TAG, "dispatchRelease: listener=" + l);
                l.onRelease();
            }
        }
    }

    /**
     * Skips the call while step one is already loading, so loadAsr is not started twice.
     */
    private void loadAsrIfNeeded() {
        if (mSpeechController.getSpeechState().isLoading()) {
            SLogger.i(TAG, "loadAsrIfNeeded: step one is loading now.");
        } else {
            SLogger.i(TAG, "loadAsrIfNeeded: load step one if need.");
            mSpeechController.getEngineLoader().loadAsr();
        }
    }

    /**
     * Starts loadNlp only when step two needs loading and is not already in progress.
     */
    private void loadNlpTtsIfNeeded() {
        if (mSpeechController.getSpeechState().isStepTwoNeedLoad()
                && !mSpeechController.getSpeechState().isStepTwoLoading()) {
            SLogger.i(TAG, "loadNlpTtsIfNeeded: step two need load, start load nlp.");
            mSpeechController.getEngineLoader().loadNlp();
        }
    }

    /**
     * The ASR resident result and the NLP preload result survive release, because those loads are
     * not undone by it. Every other stage result and every cost time except AsrInit is dropped, so
     * the next load cycle records fresh values.
     */
    private void releaseLoadResult() {
        // stage 1 is the asr resident stage
        final String asrResident = mSpeechController.getSpeechState().formatStage(SpeechState.Stage.AsrInit);
        for (LoadResult result : mLoadResults) {
            final String stage = result.getStage();
            if (asrResident.equals(stage)
                    || NLP_PRELOAD.equals(stage)) {
                continue;
            }
            mLoadResults.remove(result);
        }
        final Iterator<Map.Entry<Integer, Long>> it = mTimeMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Long> entry = it.next();
            if (SpeechState.Stage.AsrInit == entry.getKey()) {
                continue;
            }
            it.remove();
        }
    }

    /**
     * Stages below AsrInit are rejected before shifting. The published code is the lowest failed
     * stage number, or 0 when none failed. For example, stage 3 fails: mLoadResult = 4,
     * findFirstBitOne gives 2, code 3. If stage 1 then fails: mLoadResult = 5, code 1. When stage
     * 1 later succeeds, mLoadResult is back to 4 and code 3. The setting is written only when the
     * code differs from the stored value.
     */
    private void setSpeechLoadSettings(int stage, boolean success) {
        if (stage < SpeechState.Stage.AsrInit) {
            SLogger.e(TAG, "invalid stage=" + stage + ", success=" + success);
            return;
        }
        final int indexBit = stage - 1;
        final int oldResult = mLoadResult;
        if (success) {
            mLoadResult &= ~(1 << indexBit);
        } else {
            mLoadResult |= (1 << indexBit);
        }
        final int code = (mLoadResult == 0 ? 0 : (findFirstBitOne(mLoadResult) + 1));
        try {
            final ContentResolver resolver = mContext.getContentResolver();
            final int old = Settings.Global.getInt(resolver, "speech_load_state", 0);
            SLogger.i(TAG, "current result=" + mLoadResult + ", prev result=" + oldResult
                    + ", code=" + code + ", value=" + old);
            if (code != old) {
                Settings.Global.putInt(resolver, "speech_load_state", code);
            }
        } catch (Exception e) {
            SLogger.e(TAG, "settings exception:" + e);
        }

    }

    /**
     * Tracking is sent on a failed resident ASR stage, on step one finishing with a failure, or
     * once all stages are loaded; otherwise results only accumulate.
     */
    private boolean shouldUploadResult(int indexState) {
        final SpeechState state = mSpeechController.getSpeechState();
        if (state.isAsrResidentStageFailed(indexState)) {
            SLogger.d(TAG, "shouldUploadResult: asr resident failed.");
            return true;
        }
        if (state.isStepOneFinishFailed(indexState)) {
            SLogger.d(TAG, "shouldUploadResult: step one finish and failed.");
            return true;
        }
        if (state.isAllLoaded()) {
            SLogger.d(TAG, "shouldUploadResult: all loaded.");
            return true;
        }
        return false;
    }

    /**
     * Builds one event from every accumulated stage result plus overall success, model presence
     * and whether a release has happened. It attaches the current dialog id when there is one.
     */
    private void startTrack() {
        final HashMap<String, Object> map = new HashMap<>();
        map.put(STAGE_RESULTS, mLoadResults.stream()
                .map(LoadResult::convertMap)
                .collect(Collectors.toList()));
        map.put(IS_ALL_SUCCESS, SpeechController.getInstance().getSpeechState().isAllSuccess());
        map.put(IS_MODEL_EXIST, isModelExist(mContext));
        map.put(IS_RELOAD, mIsReleased);
        final String dialogId = mSpeechController.getCurrentDialogId();
        if (!TextUtils.isEmpty(dialogId)) {
            map.put("request_id", dialogId);
        }
        SpeechDataTracker.getInstance(mContext).trackLoadResult(mContext, map);
    }

    private void trackLoadResult(int indexState, boolean success, String stage, String error) {
        // At most one earlier entry for the same stage is removed, so the list keeps the latest
        // result per stage.
        for (LoadResult result : mLoadResults) {
            // drop the earlier result of the same stage
            if (stage.equals(result.getStage())) {
                SLogger.w(TAG, "already load stage:" + result);
                mLoadResults.remove(result);
                break;
            }
        }
        // A stage without a trackCostTime call is recorded with cost 0.
        final Long time = mTimeMap.getOrDefault(indexState, 0L);
        final long costTime = ((time == null) ? 0 : time);
        final LoadResult result = new LoadResult(stage, costTime, success, error);

        mLoadResults.add(result);
        if (shouldUploadResult(indexState)) {
            startTrack();
        }
    }

    /**
     * Only the two ASR stages are written here. Other stages set their own state, as the TTS
     * listener does for TtsInit.
     */
    private void updateSpeechState(int stage, boolean success) {
        switch (stage) {
            case SpeechState.Stage.AsrInit:
                mSpeechController.getSpeechState().setState(SpeechState.Stage.AsrInit, success);
                // On success, speech_resident_state is set to 1; init resets it to 0 before
                // loading the resident ASR.
                if (success) {
                    try {
                        SLogger.i(TAG, "onAsrReady: settings write speech_resident_state "
                                + Settings.Global.putInt(mContext.getContentResolver(),
                                "speech_resident_state", 1));
                    } catch (Exception e) {
                        SLogger.e(TAG, "onAsrReady: ignore exception");
                    }
                }
                if (success && waitAsrInit) {
                    waitAsrInit = false;
                    mSpeechController.getAsrController().asrReload();
                }
                break;
            case SpeechState.Stage.AsrReload: {
                // Stamped on both success and failure; read through getmAsrLoadTime and reset to 0
                // by release.
                mAsrLoadTime = System.currentTimeMillis();
                mSpeechController.getSpeechState().setState(SpeechState.Stage.AsrReload, success);
                break;
            }
            default:
                // ignore other stages
                break;
        }
    }

    /**
     * Index of the lowest set bit, for example 12 gives 2. Returns -1 for 0, which the caller
     * avoids by checking for zero first.
     */
    private int findFirstBitOne(int n) {
        for (int i = 0; i < 32; i++) {
            if ((n & (1 << i)) != 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The model counts as present only when the global setting model_ready equals 1.
     */
    private boolean isModelExist(Context context) {
        final ContentResolver resolver = context.getContentResolver();
        return Settings.Global.getInt(resolver, "model_ready", 0) == 1;
    }

    public static boolean isSupport() {
        return SUPPORT;
    }

    public long getmAsrLoadTime() {
        return mAsrLoadTime;
    }

    /**
     * Stores the controller and context used by every later call. Without a model, it writes
     * resident state 0 and returns, skipping both ASR init and NLP preload. Otherwise it resets
     * the settings and starts resident ASR init when needed, then always preloads NLP.
     */
    public void init(Context context) {
        mSpeechController = SpeechController.getInstance();
        mContext = context;
        final SpeechState speechState = mSpeechController.getSpeechState();
        SLogger.i(TAG, "init:" + speechState.logAllStageState());
        final boolean asrNeedLoad = speechState.asrInitNeedLoad();
        SLogger.d(TAG, "init: isAsrNeedLoad=" + asrNeedLoad);
        if (!isModelExist(context)) {
            SLogger.e(TAG, "init: model is not ready!");
            try {
                SLogger.i(TAG, "init: set resident state unload:" + Settings.Global.putInt(mContext.getContentResolver(),
                        "speech_resident_state", 0));
            } catch (Exception e) {
                SLogger.e(TAG, "init: setting put failed.");
            }
            return;
        }
        if (asrNeedLoad) {
            try {
                SLogger.i(TAG, "init: settings write speech_resident_state "
                        + Settings.Global.putInt(mContext.getContentResolver(),
                        "speech_resident_state", 0));
                SLogger.i(TAG, "init: settings write speech_capability 0:5"
                        + "result"
                        + Settings.Global.putString(mContext.getContentResolver(),
                        "speech_capability", "0:5"));
            } catch (Exception e) {
                SLogger.e(TAG, "init: ignore exception");
            }
            mSpeechController.getAsrController().init(mContext);
        }
        mSpeechController.getNlpController().preLoad();
    }

    public void loadAsr() {
        // Holding mLock keeps loading from interleaving with release. Only an ASR reload re-arms
        // the release timer.
        synchronized (mLock) {
            final boolean asrNeedLoad = mSpeechController.getSpeechState().asrNeedLoad();
            final boolean rejectNeedLoad = mSpeechController.getSpeechState().rejectNeedLoad();
            final boolean eosNeedLoad = mSpeechController.getSpeechState().eosNeedLoad();
            SLogger.i(TAG, "loadAsr: asrNeedLoad=" + asrNeedLoad + " rejectNeedLoad=" + rejectNeedLoad + " eosNeedLoad=" + eosNeedLoad);
            if (asrNeedLoad) {
                setActive();
                mSpeechController.getAsrController().asrReload();
            }
            if (rejectNeedLoad) {
                mSpeechController.getAsrController().initReject();
            }
            if (eosNeedLoad) {
                mSpeechController.getAsrController().initEos();
            }
        }
    }

    /**
     * Loads both step-two parts, NLP and TTS, under the same lock as loadAsr and release.
     */
    public void loadNlp() {
        synchronized (mLock) {
            final boolean nlpNeedLoad = mSpeechController.getSpeechState().nlpNeedLoad();
            final boolean ttsNeedLoad = mSpeechController.getSpeechState().ttsNeedLoad();
            SLogger.i(TAG, "loadNlp: nlpNeedLoad=" + nlpNeedLoad + " ttsNeedLoad=" + ttsNeedLoad);
            if (nlpNeedLoad) {
                mSpeechController.getNlpController().init(mContext);
            }
            if (ttsNeedLoad) {
                mSpeechController.getTtsController().init(mContext);
            }
        }
    }

    /**
     * Loads only TTS and, unlike loadAsr and loadNlp, does not take mLock.
     */
    public void loadTts() {
        final boolean ttsNeedLoad = mSpeechController.getSpeechState().ttsNeedLoad();
        SLogger.i(TAG, "loadTts: ttsNeedLoad=" + ttsNeedLoad);
        if (ttsNeedLoad) {
            mSpeechController.getTtsController().init(mContext);
        }
    }

    /**
     * Every handled event first makes sure step one is loading. Recognize events add step two only
     * after step one succeeded. Synthesize and NLP requests load just their own stage.
     */
    public void onEvent(Event<?> event) {
        switch (event.getFullName()) {
            case "SpeechRecognizer.Recognize":
            case "SpeechRecognizer.DuplexRecognizeStarted":
                loadAsrIfNeeded();
                if (mSpeechController.getSpeechState().isStepOneSuccess()) {
                    loadNlpTtsIfNeeded();
                }
                break;
            case "SpeechSynthesizer.Synthesize":
                loadAsrIfNeeded();
                if (mSpeechController.getSpeechState().ttsNeedLoad()) {
                    mSpeechController.getEngineLoader().loadTts();
                }
                break;
            case "Nlp.Request":
                loadAsrIfNeeded();
                if (mSpeechController.getSpeechState().nlpNeedLoad()) {
                    mSpeechController.getEngineLoader().loadNlp();
                }
                break;
            default:
                break;
        }
    }

    /**
     * load model result, called after every model loads.
     * @param state state
     * @param success success
     * @param errCode err code
     */
    public void onLoadResult(int state, boolean success, String errCode) {
        // The state is updated before listeners run and before stepOneSuccess is read, so the
        // stage that just finished is already counted.
        final SpeechState speechState = mSpeechController.getSpeechState();
        final String stage = speechState.formatStage(state);
        SLogger.i(TAG, "onLoadResult: stage=" + stage
                + ", success=" + success + ", error=" + errCode + ", mListener=" + mLoadListeners);
        updateSpeechState(state, success);
        setSpeechLoadSettings(state, success);
        if (!mLoadListeners.isEmpty()) {
            dispatchLoadResult(state, success);
        }
        final boolean stepOneSuccess = speechState.isStepOneSuccess();

        // step one stages finished successfully, go on with nlp.
        if (state <= SpeechState.Stage.RejectInit && stepOneSuccess) {
            SLogger.i(TAG, "onLoadResult: load nlp");
            loadNlp();
        } else {
            SLogger.i(TAG, "onLoadResult: state=" + state
                    + ", step1=" + stepOneSuccess);
        }
        
        // Finishes the preload path: after the resident ASR from init reports, the rest of step
        // one is loaded.
        if (isPreloading && state == SpeechState.Stage.AsrInit) {
            isPreloading = false;
            loadAsr();
        }

        // 验收结果记录，和发送埋点
        trackLoadResult(state, success, stage, errCode);
    }

    /**
     * Does nothing without a model. If the resident ASR is not ready, it runs init and defers
     * loadAsr to the AsrInit result; otherwise it loads step one directly.
     */
    public void preload(Context context) {
        SLogger.i(TAG, "preload start");
        if (!isModelExist(context)) {
            SLogger.e(TAG, "preload: model not exists, don't preload models.");
            return;
        }
        if (!SpeechController.getInstance().getSpeechState().isAsrResidentReady()) {
            isPreloading = true;
            init(context);
        } else {
            loadAsr();
        }
    }

    public void registerListener(LoadListener l) {
        // A listener already in the list is not added again.
        if (mLoadListeners.contains(l)) {
            SLogger.e(TAG, "registerListener: is registered." + l);
        } else {
            SLogger.i(TAG, "registerListener: add listener=" + l);
            mLoadListeners.add(l);
        }
    }

    /**
     * The audio-work check always runs, even when dynamic loading is unsupported. Listeners are
     * told before the lock is taken and before anything is unloaded.
     */
    public void release() {
        AudioUploadManager.getInstance().checkAudioWork(mContext);
        if (!SUPPORT) {
            return;
        } else {
            mIsReleased = true;
            if (!mLoadListeners.isEmpty()) {
                dispatchRelease();
            }
        }
        synchronized (mLock) {
            SLogger.i(TAG, "release");
            mAsrLoadTime = 0;
            checkAllLoadResult();
            // Unload order is TTS, ASR, reject, EOS, then NLP. Results are pruned afterwards;
            // native memory is freed and GC requested even without a controller.
            if (mSpeechController != null) {
                mSpeechController.getTtsController().ttsRelease();
                mSpeechController.getAsrController().asrUnload();
                mSpeechController.getAsrController().rejectRelease();
                mSpeechController.getAsrController().eosRelease();
                mSpeechController.getNlpController().nlpRelease();
                releaseLoadResult();
            }
            new JniInterface().freeToOs();
            SLogger.i(TAG, "release: jni release finish");
            System.gc();
        }
    }

    /**
     * Re-arms the named timer so that release runs after mReleaseTime.
     */
    public void setActive() {
        if (!SUPPORT) {
            return;
        }
        mTimer.setTimer("engine_loader_timer", mReleaseTime, this::release);
    }

    public void setReleaseTime(long time) {
        mReleaseTime = time;
    }

    public void trackNlpPreloadTime(long costTime) {
        // Replaces any earlier NLP preload entry, so only one preload time is kept; release
        // preserves it.
        for (LoadResult result : mLoadResults) {
            // drop the earlier nlp preload result
            if (NLP_PRELOAD.equals(result.getStage())) {
                SLogger.w(TAG, "already track nlp:" + result);
                mLoadResults.remove(result);
                break;
            }
        }
        mLoadResults.add(new LoadResult(NLP_PRELOAD, costTime, true, ""));
    }

    /**
     * The last time given per stage index is the one used when its result is tracked.
     */
    public void trackCostTime(int index, long time) {
        mTimeMap.put(index, time);
    }

    public void unregisterListener(LoadListener l) {
        if (mLoadListeners.contains(l)) {
            SLogger.i(TAG,"unregisterListener: remove listener=" + l);
            mLoadListeners.remove(l);
        } else {
            SLogger.e(TAG, "unregisterListener: not registered." + l);
        }
    }

    public interface LoadListener {
        void onLoadResult(int state, boolean success);
        void onRelease();
    }
}
