/*
 * Process-wide wrapper around AsrEngineManager for offline recognition. init and reload load the
 * model and report through onAsrReady. startRequest opens a dialog, postData feeds audio, and the
 * engine's result callbacks are filtered by dialog id, throttled and turned into recognition
 * instructions. Engine work for a dialog runs on an InitHandler queue in posting order, and
 * postAtFrontOfQueue lets stops go ahead of queued audio. mCurrentDialogId is the shared gate:
 * results and audio whose id differs from it are dropped. mListener is used without a null check,
 * so setAsrResultListener has to run before init, reload or any engine callback.
 */
package com.xiaomi.ai.offline.capability;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.modelengine.AsrEngineManager;
import com.xiaomi.ai.offline.core.SpeechController;
import com.xiaomi.ai.offline.data.AsrResult;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.offline.state.SpeechState;
import com.xiaomi.ai.offline.utils.GlobalThread;
import com.xiaomi.ai.offline.utils.InitHandler;
import com.xiaomi.ai.offline.utils.SpecUtils;
import com.xiaomi.ai.offline.utils.Timer;
import com.xiaomi.offline.asrlib.ResultInfo;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public final class AsrEngine {
    private static final String TAG = "AsrEngine";
    public static final int INIT_STEP = 1;
    public static final int RELOAD_STEP = 2;
    private static final String ASR_TIMER_SUFFIX = "_asr_final_result_timeout";

    private final InitHandler mHandler;
    private final AsrEngineManager mAsrEngineManager;
    /**
     * Empty means no dialog is open. It becomes non-empty only at the end of the queued start
     * task, and it is cleared by a last result, handleFinal and reset.
     */
    private String mCurrentDialogId = "";
    /**
     * Makes handleFinal run at most once per dialog and turns a pending timeout action into a
     * no-op. Only the queued start task sets it back to false.
     */
    private boolean mGetAsrFinal = false;
    /**
     * The first audio chunk accepted for a dialog triggers one non-endpoint sendCurrentPartial
     * before that audio reaches the engine.
     */
    private boolean mGetPcmFirst = false;
    private boolean mEnableVad = true;
    /**
     * True when the newest callback's text equals the previous dispatched text after commas are
     * removed and the text is trimmed. It is set even for callbacks that are then throttled.
     */
    private boolean isSameAsrText = false;
    /**
     * The last result forwarded to the listener. It starts as the empty info and is reused by the
     * cancel path of handleFinal and by sendCurrentPartial.
     */
    private ResultInfo mLastResultInfo;
    /**
     * Starts at -1 and is set to 0 by the queued start task. postData adds data.length / 32 on the
     * caller's thread, so a 3200-byte chunk adds 100.
     */
    private int mBlockTime;

    private static AsrEngine sInstance;

    /**
     * Shared request timer from SpeechController. Keys are the dialog id plus a suffix, so each
     * dialog's timeout can be cancelled on its own.
     */
    private final Timer mAsrTimer;
    private AsrResultListener mListener;
    private final SpeechController mSpeechController;
    private final AsrResult mAsrResult;
    /**
     * Time of the last forwarded result. Repeated partial results are throttled against it.
     */
    private long mLastDispatchTime;

    /**
     * Lazy singleton. The context is used only by the first call; later calls ignore it.
     */
    public static synchronized AsrEngine getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AsrEngine(context);
        }
        return sInstance;
    }

    private AsrEngine(Context context) {
        mLastResultInfo = AsrResult.getEmptyInfo();
        mBlockTime = -1;
        SLogger.i(TAG, "AsrEngine create");
        mSpeechController = SpeechController.getInstance();
        mAsrEngineManager = AsrEngineManager.getInstance(context);
        mHandler = new InitHandler(TAG, 50, -1);
        mAsrTimer = mSpeechController.getRequestTimer();
        mAsrResult = new AsrResult();
    }

    /**
     * Releases the handler first. The engine is stopped and unloaded only when the speech state
     * reports ASR success, and errors are logged, not thrown. The reload stage is marked UNDO in
     * every case.
     */
    public void unload() {
        SLogger.i(TAG, "unload");
        mHandler.release();
        if (mSpeechController.getSpeechState().isAsrSuccess()) {
            try {
                boolean stop = mAsrEngineManager.stop(false);
                boolean unload = mAsrEngineManager.unloadResource();
                SLogger.i(TAG, "unload: stop=" + stop + ", unload=" + unload);
            } catch (Exception e) {
                SLogger.e(TAG, e.toString());
            }
        }
        mSpeechController.getSpeechState().setState(RELOAD_STEP, SpeechState.State.UNDO);
    }

    public void release() {
        SLogger.i(TAG, "release");
        mAsrEngineManager.release();
    }

    /**
     * Synchronized with reload. It returns without notifying the listener when the speech state
     * says INIT_STEP needs no load. Otherwise it times the engine init, records the cost and
     * reports the status. An exception is reported as a failure with the stack text. Unlike
     * reload, it does not call onInitFinish.
     */
    public synchronized void init() {
        SLogger.i(TAG, "init");
        try {
            if (!mSpeechController.getSpeechState().isStageNeedLoadModel(INIT_STEP)) {
                return;
            }
            long initAsrStart = System.currentTimeMillis();
            boolean resStatus = mAsrEngineManager.init();
            long initAsrEnd = System.currentTimeMillis();
            SLogger.i(TAG, "<perf-time> <asr init> : " + (initAsrEnd - initAsrStart) + " ,status=" + resStatus);
            SpeechController.getInstance().trackStageCostTime(INIT_STEP, initAsrEnd - initAsrStart);
            mListener.onAsrReady(INIT_STEP, resStatus, "");
        } catch (Exception e) {
            final String msg = SLogger.throwableToString(e);
            SLogger.e(TAG, msg);
            mListener.onAsrReady(INIT_STEP, false, msg);
        }
    }

    /**
     * Same flow as init for RELOAD_STEP. In addition, it tells the handler the outcome through
     * onInitFinish, passing false when an exception occurs.
     */
    public synchronized void reload() {
        SLogger.i(TAG, "reload");
        try {
            if (!mSpeechController.getSpeechState().isStageNeedLoadModel(RELOAD_STEP)) {
                return;
            }
            long initAsrStart = System.currentTimeMillis();
            boolean resStatus = mAsrEngineManager.reloadResource();
            long initAsrEnd = System.currentTimeMillis();
            SLogger.i(TAG, "<perf-time> <asr reload> : " + (initAsrEnd - initAsrStart) + " ,status=" + resStatus);
            SpeechController.getInstance().trackStageCostTime(RELOAD_STEP, initAsrEnd - initAsrStart);
            mListener.onAsrReady(RELOAD_STEP, resStatus, "");
            mHandler.onInitFinish(resStatus);
        } catch (Exception e) {
            SLogger.e(TAG, e.toString());
            mListener.onAsrReady(RELOAD_STEP, false, SLogger.throwableToString(e));
            mHandler.onInitFinish(false);
        }
    }

    /**
     * Stores the listener and registers an adapter on the engine. The adapter filters, throttles
     * and converts raw engine results before they reach the listener.
     */
    public void setAsrResultListener(AsrResultListener listener) {
        mListener = listener;
        mAsrEngineManager.setAsrResultListener(new com.xiaomi.offline.asrlib.AsrResultListener() {
            @Override
            public void onAsrResult(ResultInfo resultInfo, String dialogId) {
                SLogger.i(TAG, "onAsrResult: " + resultInfo.getText()
                        + ", vadEnd=" + resultInfo.isVadEnd()
                        + ", isLast=" + resultInfo.isLast() + ", dialogId=" + dialogId);
                // While mCurrentDialogId is empty, every result is dropped here, for example
                // before the queued start finishes or after a dialog has ended.
                if (!TextUtils.equals(dialogId, mCurrentDialogId)) {
                    SLogger.w(TAG, "onAsrResult: drop " + resultInfo.getText() + ", expect: " + mCurrentDialogId + ", actual dialogId: " + dialogId);
                    return;
                }
                // Normalizes the text for comparison, so "hello, world " becomes "hello world".
                final String text = resultInfo.getText().replace(",", "").trim();
                String lastText = mLastResultInfo.getText().replace(",", "").trim();
                isSameAsrText = lastText.equals(text);
                // Repeated partial results are throttled to the configured minimum interval
                if ((lastText.equals(text) && mLastResultInfo.isVadEnd() == resultInfo.isVadEnd() && !resultInfo.isLast())) {
                    // A repeat is dropped only if it arrives sooner than this configured interval
                    // after the last dispatch and the previous result was not a VAD end. With a
                    // 300 ms setting, a repeat after 120 ms is dropped and one after 350 ms is
                    // forwarded.
                    int minIntervalOfSamePartial = mSpeechController.getSpeechConfig().getInt("asr.min_interval_of_same_partial");
                    if ((System.currentTimeMillis() - mLastDispatchTime < minIntervalOfSamePartial) && !mLastResultInfo.isVadEnd()) {
                        return;
                    }
                }
                float confidence = AsrResult.getConfidence(resultInfo);
                // Only forwarded results update the last info and the dispatch time, so the
                // throttle interval is measured from the last forwarded result.
                mLastResultInfo = resultInfo;
                mLastDispatchTime = System.currentTimeMillis();
                mAsrResult.setResultInfo(resultInfo);
                // A last result closes the dialog, so any later callback with the same id is
                // dropped by the check above.
                if (resultInfo.isLast()) {
                    mCurrentDialogId = "";
                }
                // The final flag is (vadEnd and VAD enabled) or isLast. With VAD disabled, only a
                // last result ends the utterance.
                mListener.onAsrResult(SpecUtils.buildRecognizeResult(dialogId, text, confidence,
                        resultInfo.isVadEnd() && mEnableVad || resultInfo.isLast()), resultInfo);
            }

            @Override
            public void onAsrError(int errCode, String errMsgInfo) {
                // Errors are forwarded without any dialog-id check.
                mListener.onAsrError(errCode, errMsgInfo);
            }
        });
    }

    /**
     * params1: instruction
     * params2: result
     */
    public interface AsrResultListener {
        /**
         * step is INIT_STEP or RELOAD_STEP. error is empty when loading finished without an
         * exception.
         */
        void onAsrReady(int step, boolean success, String error);

        /**
         * result is null for stop-capture, truncation and exception instructions.
         */
        void onAsrResult(Instruction<?> instruction, ResultInfo result);

        void onAsrError(int errCode, String errMsgInfo);
    }

    public void asyncInit() {
        mHandler.postInit(this::init);
    }

    public void asyncUpdateModel(int rtcGrammarType, List<String> flatNameInfo) {
        // updateModel already submits its work to the core thread pool, so this queued task only
        // schedules that submission.
        mHandler.post(() -> updateModel(rtcGrammarType, flatNameInfo));
    }

    public void asyncReload() {
        mHandler.postInit(this::reload);
    }


    /**
     * Cancels the timeout before handleFinal. handleFinal cancels it again, which has no further
     * effect.
     */
    public void handlerDialogFinal(String dialogId, boolean isCancel) {
        mAsrTimer.cancelTimer(dialogId + ASR_TIMER_SUFFIX);
        handleFinal(dialogId, isCancel);
    }

    /**
     * Placed at the front of the queue so the stop runs before any audio still waiting to be
     * processed.
     */
    public void handlerStopAsrEngine(boolean isCancel) {
        SLogger.i(TAG, "mAsrEngineManager stop");
        mHandler.postAtFrontOfQueue(() -> mAsrEngineManager.stop(isCancel));
    }

    /**
     * Guarded by mGetAsrFinal, so it runs once per dialog. Instructions go out in this order:
     * stop-capture (when VAD is on), then truncation, then the last text as a final result (when
     * cancelled). Clearing the id makes the engine's later callbacks be dropped.
     */
    public void handleFinal(String dialogId, boolean isCancel) {
        if (mGetAsrFinal) {
            return;
        }
        mGetAsrFinal = true;
        mCurrentDialogId = "";
        mAsrTimer.cancelTimer(dialogId + ASR_TIMER_SUFFIX);
        mAsrTimer.cancelTimer(dialogId + "_asr_watch");

        if (mEnableVad) {
            Optional.ofNullable(mSpeechController.getTrackManager()).ifPresent(manager -> manager.trackFirstSpeechTimestamp(dialogId, "offline.asr.recv.stop.catpure"));
            mListener.onAsrResult(SpecUtils.buildStopCapture(dialogId), null);
        }
        if (isCancel) {
            mListener.onAsrResult(SpecUtils.buildTruncationNotification(dialogId), null);
            if (mLastResultInfo != null) {
                float confidence = AsrResult.getConfidence(mLastResultInfo);
                // The rebuilt result keeps the last text, VAD flag and n-best lists, with the
                // third constructor flag set to true. It is sent with a final recognize
                // instruction.
                ResultInfo resultInfo = new ResultInfo(mLastResultInfo.getText(), mLastResultInfo.isVadEnd(), true, mLastResultInfo.getNbestList(),
                        mLastResultInfo.getSyllableNbestList(), mLastResultInfo.getGramNbestList());
                mListener.onAsrResult(SpecUtils.buildRecognizeResult(dialogId, mLastResultInfo.getText(), confidence, true), resultInfo);
            }
        }
    }

    /**
     * The block-time count is updated at once on the caller's thread. Processing is queued, so
     * chunks run in posting order after any start already posted.
     */
    public void postData(final String id, final byte[] data, boolean hasFinalSignal) {
        if (data != null) {
            mBlockTime += data.length / 32;
        }
        mHandler.post(() -> {
            if (!mCurrentDialogId.equals(id)) {
                SLogger.i(TAG, "postData: drop data, " + id);
                return;
            }
            SLogger.i(TAG, "postData: length=" + (data != null ? data.length : 0) + ", eof=" + hasFinalSignal);
            // For a new dialog the last info is still the empty info, so this sends an empty
            // non-endpoint partial.
            if (!mGetPcmFirst) {
                sendCurrentPartial(false);
                mGetPcmFirst = true;
            }
            if (data != null) {
                try {
                    long startTime = System.currentTimeMillis();
                    mAsrResult.recordDataInfo(data.length);
                    mAsrEngineManager.postData(data);
                    long costTime = System.currentTimeMillis() - startTime;
                    if (costTime > 50) {
                        SLogger.d(TAG, "postData: asr handle time " + costTime);
                    }
                } catch (RuntimeException e) {
                    SLogger.e(TAG, "postData: dialog has finished, reset asr engine");
                    reset();
                    mListener.onAsrResult(SpecUtils.buildAsrException(id), null);
                    return;
                }
            }
            if (hasFinalSignal) {
                stopRequest(id);
            }
        });
    }

    /**
     * Arms a timeout from the asr.timeout config and then asks the engine to stop with true. If no
     * final has been handled when the timer fires, it forces handleFinal as a cancel and sends the
     * current partial as an endpoint.
     */
    private void stopRequest(String id) {
        SLogger.i(TAG, "stopRequest");
        Optional.ofNullable(mSpeechController.getTrackManager()).ifPresent(manager -> manager.trackAsrStopRequest(id, true));
        final int timeout = mSpeechController.getSpeechConfig().getInt("asr.timeout");
        mAsrTimer.setTimer(id + ASR_TIMER_SUFFIX, timeout, () -> {
            if (mGetAsrFinal) {
                return;
            }
            handleFinal(id, true);
            sendCurrentPartial(true);
        });
        mAsrEngineManager.stop(true);
    }

    /**
     * Only the engine stop goes through the queue. The flag and field changes happen immediately
     * on the caller's thread. Setting mGetAsrFinal to true makes a pending timeout and handleFinal
     * return early.
     */
    public void reset() {
        mHandler.postAtFrontOfQueue(() -> mAsrEngineManager.stop(false));
        mGetAsrFinal = true;
        mCurrentDialogId = "";
        mEnableVad = true;
        mAsrResult.reset();
    }

    /**
     * Cancels the previous dialog's timeout and clears the id at once, so stale results are
     * dropped right away. The queued task then stops the engine, starts it, and resets per-dialog
     * state.
     */
    public void startRequest(String dialogId, boolean enableVad) {
        SLogger.i(TAG, "startRequest " + dialogId + ", vad enable: " + enableVad);
        if (!TextUtils.isEmpty(mCurrentDialogId)) {
            mAsrTimer.cancelTimer(mCurrentDialogId + ASR_TIMER_SUFFIX);
        }
        mCurrentDialogId = "";
        mHandler.clearCache();
        mHandler.post(() -> {
            try {
                mAsrEngineManager.stop(false);
                mAsrEngineManager.start(dialogId, enableVad);
                mGetAsrFinal = false;
                mGetPcmFirst = false;
                isSameAsrText = false;
                mEnableVad = enableVad;
                mBlockTime = 0;
                mAsrResult.reset();
                mAsrResult.setDialogId(dialogId);
                mLastResultInfo = AsrResult.getEmptyInfo();
                // Set last, so results for the new dialog are accepted only after all per-dialog
                // state has been reset. If start throws, the id stays empty and an exception
                // instruction is sent instead.
                mCurrentDialogId = dialogId;
            } catch (Exception e) {
                e.printStackTrace();
                mListener.onAsrResult(SpecUtils.buildAsrException(dialogId), null);
            }
        });
    }

    /**
     * Handles a null last info or null text by sending empty text. It uses the current id, which
     * handleFinal may already have cleared, and the overload without a confidence value.
     */
    public void sendCurrentPartial(boolean endpoint) {
        final String text = mLastResultInfo != null && mLastResultInfo.getText() != null
                ? mLastResultInfo.getText().replace(",", "").trim() : "";
        mListener.onAsrResult(SpecUtils.buildRecognizeResult(mCurrentDialogId, text, endpoint), mLastResultInfo);
    }

    /**
     * Only logs the value. It logs -1 when the id is not the current dialog.
     */
    public void getQueueBlockTime(String id) {
        if (Objects.equals(mCurrentDialogId, id)) {
            SLogger.i(TAG, "getQueueBlockTime: " + mBlockTime + ", rid: " + id);
        } else {
            SLogger.i(TAG, "getQueueBlockTime: " + -1 + ", rid: " + id);
        }
    }

    /**
     * Empty text is skipped. The slot uses type 1 and a "screen_" prefix, so "app" becomes
     * "screen_app". It runs on the core pool with no ordering against recognition.
     */
    public void updateScreenControl(String screenSlotName, String text) {
        if (TextUtils.isEmpty(text)) {
            SLogger.i(TAG, "updateScreenControl: content is empty");
            return;
        }
        GlobalThread.CORE_THREAD_POOL.submit(() -> {
            long start = System.currentTimeMillis();
            mAsrEngineManager.setDomainGrammarSlots(1, "screen_" + screenSlotName, text);
            SLogger.i(TAG, "updateScreenControl: cost " + (System.currentTimeMillis() - start) + " ms");
        });
    }

    /**
     * Joins the non-empty names, one per line, with embedded newlines removed. For example,
     * ["Ann", "", "Bo\nb"] becomes "Ann\nBob\n". Type 2 maps to contact_all and type 4 to
     * contact_high_freq. Any other type leaves slotName null, which is still passed on. The logged
     * size also counts empty names.
     */
    public void updateModel(int rtcGrammarType, List<String> flatNameInfo) {
        GlobalThread.CORE_THREAD_POOL.submit(() -> {
            StringBuilder contactInfo = new StringBuilder();
            flatNameInfo.stream()
                    .filter(name -> !TextUtils.isEmpty(name))
                    .forEach(name -> {
                        contactInfo.append(name.replace("\n", ""));
                        contactInfo.append("\n");
                    });
            String slotName = null;
            switch (rtcGrammarType) {
                case 2:
                    slotName = "contact_all";
                    break;
                case 4:
                    slotName = "contact_high_freq";
                    break;
            }
            mAsrEngineManager.setDomainGrammarSlots(0, slotName, contactInfo.toString());
            SLogger.i(TAG, "updateModel: " + flatNameInfo.size());
        });
    }

    /**
     * Runs on the caller's thread, not through the handler or the pool.
     */
    public void updatePattern(String pattern, String replacedStr) {
        SLogger.i(TAG, "updatePattern");
        mAsrEngineManager.setRegexProcessor(pattern, replacedStr);
    }

    /**
     * The full hot-word text is logged only at DEBUG level.
     */
    public void updateHotWord(String hotWords) {
        if (SLogger.getLogLevel() == Log.DEBUG) {
            SLogger.d(TAG, "updateHotWord: " + hotWords);
        } else {
            SLogger.i(TAG, "updateHotWord");
        }
        mAsrEngineManager.setUserWords(hotWords);
    }

    public void updateGrammar(String grammar) {
        if (SLogger.getLogLevel() == Log.DEBUG) {
            SLogger.d(TAG, "updateGrammar: " + grammar);
        } else {
            SLogger.i(TAG, "updateGrammar");
        }
        // Every call installs the grammar under the same fixed name.
        mAsrEngineManager.setDomainGrammars("default_hot_grammars", grammar);
    }

    /**
     * Returns the shared instance that each queued start resets and that postData and result
     * callbacks update.
     */
    public AsrResult getAsrResult() {
        return mAsrResult;
    }

    public boolean isSameAsrText() {
        return isSameAsrText;
    }
}
