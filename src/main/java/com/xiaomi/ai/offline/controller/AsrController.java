/*
 * Drives offline speech recognition for one request at a time and coordinates the ASR engine with
 * the EOS and rejection engines. init wires the three engines to listeners, and startRequest
 * resets per-request state and arms timers. postData then sends PCM straight to the ASR engine
 * and, through a handler thread, to rejection and EOS, while keeping chunks for saving. ASR
 * partials go to the backend processor, and finals start rejection and EOS. The EOS listener then
 * decides when to stop and publishes the final result. Timers keyed by dialog id truncate requests
 * that receive no audio, stall between packets or stay silent.
 */
package com.xiaomi.ai.offline.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.ai.api.SpeechRecognizer;
import com.xiaomi.ai.api.Sys;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.common.InstructionHeader;
import com.xiaomi.ai.core.InstructionWrapper;
import com.xiaomi.ai.offline.capability.AsrEngine;
import com.xiaomi.ai.offline.capability.EosEngine;
import com.xiaomi.ai.offline.capability.RejectionEngine;
import com.xiaomi.ai.offline.core.BackendProcessor;
import com.xiaomi.ai.offline.core.SpeechConfig;
import com.xiaomi.ai.offline.core.SpeechController;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.offline.state.RequestState;
import com.xiaomi.ai.offline.state.SpeechState;
import com.xiaomi.ai.offline.track.TrackManager;
import com.xiaomi.ai.offline.utils.AsrFileUtils;
import com.xiaomi.ai.offline.utils.DigestUtils;
import com.xiaomi.ai.offline.utils.FileUtils;
import com.xiaomi.ai.offline.utils.GlobalThread;
import com.xiaomi.ai.offline.utils.InitHandler;
import com.xiaomi.ai.offline.utils.PreferenceUtil;
import com.xiaomi.ai.offline.utils.SpecUtils;
import com.xiaomi.ai.offline.utils.Timer;
import com.xiaomi.offline.asrlib.ResultInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class AsrController {
    public static final String TAG = "AsrController";
    /**
     * Suffixes appended to a dialog id to name that request's timers in the shared request timer,
     * so dialog "d1" gets "d1_asr_watch". Cancelling uses the same id plus suffix.
     */
    public static final String TIMER_TAG_ASR_WATCH = "_asr_watch";
    public static final String FIRST_PCM = "_first_pcm";
    public static final String PCM_INTERVAL = "_pcm_interval";
    public static final String NLP_WAIT_ASR = "_nlp_wait_asr_weaknet";
    /**
     * Holds every non-null PCM chunk posted since the last reset, so the audio can be written by
     * AsrFileUtils.saveAsrPcm. It is cleared by startRequest, stopRequest and stopAsrEngine.
     */
    private final List<byte[]> mPcmBuffer = new ArrayList<>();
    private Context mContext;
    private SpeechController mSpeechController;
    private AsrEngine mAsrEngine;
    private EosEngine mEosEngine;
    private RejectionEngine mRejectionEngine;
    /**
     * The last final recognition instruction. It is set to null at each request start and read
     * here only for a log line in onRejectionResult.
     */
    private Instruction<?> mAsrFinal;
    /**
     * Reset in startRequest and set by the first postData, so the first-packet timer is cancelled
     * and the first-binary timestamp is tracked once per request.
     */
    private boolean receiveFirstAsrData = false;
    /**
     * Copied from startRequest. When false, setAsrTimer uses a fixed 60000 ms silence window
     * instead of the configured one.
     */
    private boolean mEnableVad = true;
    private Map<String, Long> mAsrTextMap = new HashMap<>();

    /**
     * Must run before the other methods, because it assigns the controller and engines they use.
     * Rejection and EOS are enabled only when both the build feature flag and the user preference
     * allow them.
     */
    public void init(Context context) {
        mContext = context;
        mSpeechController = SpeechController.getInstance();
        mAsrEngine = AsrEngine.getInstance(mContext);
        mAsrEngine.setAsrResultListener(new SpeechAsrResultListener());
        // Initialisation completes asynchronously. Readiness is reported through onAsrReady, which
        // then loads local data.
        mAsrEngine.asyncInit();
        SpeechConfig.Feature feature = SpeechConfig.FEATURE;
        RejectionEngine.setEnable(feature.enableRejection() && PreferenceUtil.isRejectEnable(context));
        EosEngine.setEnable(feature.enableEos() && PreferenceUtil.isEosEnable(context));
        mRejectionEngine = RejectionEngine.getInstance(mContext);
        mRejectionEngine.setRejectionListener(new SpeechRejectionResultListener());
        mEosEngine = EosEngine.getInstance(mContext);
        mEosEngine.setEosListener(new SpeechEosResultListener());
        mAsrTextMap.clear();
    }

    /**
     * Resets every piece of per-request state before audio arrives: the final result, the PCM
     * buffer, the handler's pending cache, the text-time map and the first-packet flag. It then
     * arms the silence and first-packet timers and starts EOS and rejection for id.
     */
    public void startRequest(String id, boolean enableVad) {
        SLogger.i(TAG, "startRequest");
        mAsrFinal = null;
        mAsrEngine.startRequest(id, enableVad);
        mPcmBuffer.clear();
        mPostDataHandler.clearCache();
        mAsrTextMap.clear();
        receiveFirstAsrData = false;
        mEnableVad = enableVad;
        // Arms the silence watch from the start, so a request that never produces text is still
        // truncated.
        setAsrTimer(id);
        int duration = mSpeechController.getSpeechConfig().getInt("asr.first.pcm");
        // If no postData arrives within asr.first.pcm ms, the request is finished with code 102.
        // The first postData of the request cancels this timer.
        mSpeechController.getRequestTimer().setTimer(id + FIRST_PCM, duration, () -> {
            mSpeechController.finishAsrRequest(id, 102,
                    "receive asr end mark but no audio bytes yet");
        });
        mEosEngine.start(id);
        mRejectionEngine.reset(id);
    }

    /**
     * Saves the buffered PCM under the current dialog id whenever at least one chunk was received.
     * It then cancels that dialog's EOS timer, resets the ASR engine and empties the buffer.
     */
    public void stopRequest() {
        SLogger.i(TAG, "stopRequest");
        if (!mPcmBuffer.isEmpty()) {
            String dialogId = mSpeechController.getCurrentDialogId();
            AsrFileUtils.saveAsrPcm(mContext, dialogId, mPcmBuffer.toArray(new byte[0][0]));
        }
        mEosEngine.cancelTimer(mSpeechController.getCurrentDialogId());
        mAsrEngine.reset();
        mPcmBuffer.clear();
    }

    /**
     * Used when EOS decides the utterance has ended: it stops the engine, then saves and drops the
     * buffered audio for id.
     */
    public void stopAsrEngine(String id) {
        mAsrEngine.handlerStopAsrEngine(false);
        byte[][] pcmByteArray = mPcmBuffer.toArray(new byte[0][0]);
        // PCM is saved only when more than 5 chunks were buffered. For example, 6 chunks are saved
        // while 5 are discarded. stopRequest, by contrast, saves any non-empty buffer.
        if (pcmByteArray.length > 5) {
            AsrFileUtils.saveAsrPcm(mContext, id, pcmByteArray);
        }
        mPcmBuffer.clear();
    }

    /**
     * Feeds one PCM chunk for dialogId. truncationAsrRequest calls it with a null pcm and endMark
     * true to close the stream.
     */
    public void postData(final byte[] pcm, String dialogId, boolean endMark) {
        // Rejection and EOS receive the chunk on the handler thread, so they may lag behind the
        // ASR engine, which gets it synchronously on the next line.
        mPostDataHandler.post(() -> feedPcmToEngines(pcm));
        mAsrEngine.postData(dialogId, pcm, endMark);
        // An end mark stops the inter-packet watchdog. Any other chunk re-arms it, so a gap longer
        // than asr.pcm.interval ms truncates the request.
        if (endMark) {
            mSpeechController.getRequestTimer().cancelTimer(dialogId + PCM_INTERVAL);
        } else {
            setPcmTimer(dialogId);
        }
        // Only startRequest resets the flag, so this block runs once per request, even when the
        // first call is a null end mark.
        if (!receiveFirstAsrData) {
            receiveFirstAsrData = true;
            // 取消首包定时器
            mSpeechController.getRequestTimer().cancelTimer(dialogId + FIRST_PCM);
            Optional.ofNullable(mSpeechController.getTrackManager())
                    .ifPresent(trackManager -> trackSendFirstBinary(dialogId, trackManager));
        }
        // Null end-mark calls are not buffered, so the saved audio holds only real chunks.
        if (pcm != null) {
            mPcmBuffer.add(pcm);
        }
    }

    private void feedPcmToEngines(byte[] pcm) {
        mRejectionEngine.postData(pcm);
        mEosEngine.postData(pcm);
    }

    /**
     * Worker for rejection and EOS input. The two readiness callbacks synchronize on it and call
     * onInitFinish once both engines have reported. eosRelease and rejectRelease both release it.
     */
    private final InitHandler mPostDataHandler = new InitHandler("RejectEosPostDataThread", 50);

    public AsrEngine getAsrEngine() {
        return mAsrEngine;
    }

    public EosEngine getEosEngine() {
        return mEosEngine;
    }

    public RejectionEngine getRejectionEngine() {
        return mRejectionEngine;
    }

    /**
     * The reload is skipped, not queued, while the resident ASR model is not ready, so the caller
     * has to call again later.
     */
    public void asrReload() {
        if (!mSpeechController.getSpeechState().isAsrResidentReady()) {
            SLogger.d(TAG, "asrReload: wait asr init finish");
            return;
        }
        mAsrEngine.asyncReload();
    }

    public void asrRelease() {
        mAsrEngine.release();
    }

    public void asrUnload() {
        mAsrEngine.unload();
    }

    public void eosRelease() {
        mEosEngine.release();
        // Releasing the shared handler here also stops PCM delivery to the rejection engine, and
        // rejectRelease likewise affects EOS.
        mPostDataHandler.release();
    }

    public void rejectRelease() {
        mRejectionEngine.release();
        mPostDataHandler.release();
    }

    public void initEos() {
        GlobalThread.CORE_THREAD_POOL.submit(() -> mEosEngine.init());
    }

    public void initReject() {
        GlobalThread.CORE_THREAD_POOL.submit(() -> mRejectionEngine.init());
    }

    /**
     * Once ASR initialisation has succeeded, the model is updated directly. Otherwise the
     * asynchronous variant is used.
     */
    public void updateModel(int keyFlag, List<String> nlps) {
        if (mSpeechController.getSpeechState().isAsrSuccess()) {
            mAsrEngine.updateModel(keyFlag, nlps);
        } else {
            mAsrEngine.asyncUpdateModel(keyFlag, nlps);
        }
    }

    public void updateGrammar(String data) {
        mAsrEngine.updateGrammar(data);
    }

    public void updateHotWord(String data) {
        mAsrEngine.updateHotWord(data);
    }

    /**
     * Reads the grammar, hot word and two pattern files on the core thread pool and pushes each
     * non-empty one to the ASR engine. It runs after every successful onAsrReady step.
     */
    public void updateLocalData() {
        GlobalThread.CORE_THREAD_POOL.submit(() -> {
            String grammarData = FileUtils.loadLocalData(mContext, "grammar", ".txt");
            if (!TextUtils.isEmpty(grammarData)) {
                updateGrammar(grammarData);
            }
            String hotWordData = FileUtils.loadLocalData(mContext, "hot_word", ".txt");
            if (!TextUtils.isEmpty(hotWordData)) {
                updateHotWord(hotWordData);
            }
            String numModeData = FileUtils.loadLocalData(mContext, "num_mode", ".txt");
            String stdModeData = FileUtils.loadLocalData(mContext, "std_mode", ".txt");
            // MD5 digests of the four files are computed only at debug log level.
            if (SLogger.getLogLevel() == Log.DEBUG) {
                SLogger.d(TAG, "updateLocalData: " + "grammarData md5:" + DigestUtils.getMD5(grammarData) + "hotWordData md5:" + DigestUtils.getMD5(hotWordData)
                        + "numModeData md5:" + DigestUtils.getMD5(numModeData) + "stdModeData md5:" + DigestUtils.getMD5(stdModeData));
            } else {
                SLogger.i(TAG, "updateLocalData");
            }
            // Patterns are pushed when at least one of the two files has content, and an empty
            // string stands in for the other. For example, if only num_mode has content, the call
            // is updatePattern(numModeData, ""). If both are empty, nothing is sent.
            if (!TextUtils.isEmpty(numModeData) && !TextUtils.isEmpty(stdModeData)) {
                updatePattern(numModeData, stdModeData);
            } else if (!TextUtils.isEmpty(numModeData)) {
                updatePattern(numModeData, "");
            } else if (!TextUtils.isEmpty(stdModeData)) {
                updatePattern("", stdModeData);
            }
        });
    }

    public void updatePattern(String number, String statement) {
        mAsrEngine.updatePattern(number, statement);
    }


    /**
     * Receives EOS decisions. When isReject is true the utterance is treated as finished.
     * Otherwise only a log line is written.
     */
    public class SpeechEosResultListener implements EosEngine.RejectListener {

        @Override
        public void onEosResult(Instruction<?> inst, String content, String confidence, boolean isReject) {
            SLogger.i(TAG, "onEosResult: " + content + " ,finished=" + isReject + " ,dialogId=" + inst.getDialogId().get());
            // content is what this method uses as the id for the PCM timer, weak-net detection,
            // engine stop and dialog final. The dialog id from the instruction is used for the
            // published result.
            String dialogId = inst.getDialogId().get();
            RejectionEngine.RejectResult res = mRejectionEngine.getNonRejectionResult();
            if (isReject) {
                // Steps run in this order: stop the inter-packet watchdog, start weak-net
                // detection, stop the engine and save PCM, close the dialog in the engine, then
                // publish.
                mSpeechController.getRequestTimer().cancelTimer(content + PCM_INTERVAL);
                offlineAsrFinalWeaknetDetect(content);
                stopAsrEngine(content);
                mAsrEngine.handlerDialogFinal(content, false);

                // With no non-rejection result, the confidence argument is published as the result
                // text, marked rejected, with confidence 0. Otherwise the rejection engine's query
                // and confidence are published and marked not rejected.
                if (null == res) {
                    processEosInstruction(inst, confidence, dialogId, true, true, 0);
                } else {
                    SLogger.i(TAG, "onEosResult: eos stop and start nlp and stop");
                    processEosInstruction(inst, res.getQuery(), dialogId, true, false, res.getConfidence());
                }
            } else {
                SLogger.i(TAG, "onEosResult: not stop");
            }

        }

        @Override
        public void onInitReady(boolean result, String msg) {
            SLogger.d(TAG, "onInitReady: eos=" + result);
            mSpeechController.getSpeechState().setState(SpeechState.Stage.EosInit, result);
            mSpeechController.updateLoadState(SpeechState.Stage.EosInit, result, msg);
            synchronized (mPostDataHandler) {
                int rejectionState = mSpeechController.getSpeechState().getState(SpeechState.Stage.RejectInit);
                if (rejectionState == SpeechState.State.FAIL || rejectionState == SpeechState.State.SUCCESS) {
                    mPostDataHandler.onInitFinish(result && rejectionState == SpeechState.State.SUCCESS);
                }
            }
        }
    }

    /**
     * Overwrites the payload of inst with a single-item result holding content and confidence,
     * sets isFinal, and builds a new offline instruction for id. It then records the Rejected flag
     * on that request's state, tracks the final time and text, and hands the instruction to the
     * backend.
     */
    private void processEosInstruction(Instruction<?> inst, String content, String id, boolean isFinal, boolean isReject, double confidence) {
        SpeechRecognizer.RecognizeResult payload = (SpeechRecognizer.RecognizeResult) inst.getPayload();
        payload.setIsFinal(isFinal);
        List<SpeechRecognizer.RecognizeResultItem> items = new ArrayList<>();
        SpeechRecognizer.RecognizeResultItem item = new SpeechRecognizer.RecognizeResultItem();
        item.setText(content);
        item.setConfidence(confidence);
        items.add(item);
        payload.setResults(items);
        Instruction<?> asrFinal = APIUtils.buildInstruction(payload);
        asrFinal.setDialogId(id);
        ((InstructionHeader) asrFinal.getHeader()).setIsOffline(true);
        mSpeechController.getRequestState(id).setFlag(RequestState.Flags.Rejected, isReject);
        InstructionWrapper instructionWrapper = new InstructionWrapper(asrFinal, asrFinal.toString());
        Optional.ofNullable(mSpeechController.getTrackManager()).ifPresent(track -> {
            track.trackAsrFinalTimestamp(id, true);
            track.trackAsrFinal(id, true, SpecUtils.getAsrText(asrFinal));
        });
        mSpeechController.getBackendProcessor().processAsrInstruction(instructionWrapper, false);
    }

    /**
     * Rejection outcomes are only logged here. onEosResult reads the decision through
     * getNonRejectionResult.
     */
    public class SpeechRejectionResultListener implements RejectionEngine.RejectionResultListener {

        @Override
        public void onRejectionResult(String dialogId, boolean reject) {
            SLogger.i(TAG, "onRejectionResult: " + dialogId + " rejected=" + reject);
            if (mAsrFinal == null) {
                SLogger.d(TAG, "onRejectionResult: asr final is null");
            }
        }

        @Override
        public void onRejectionReady(boolean result, String msg) {
            mSpeechController.getSpeechState().setState(SpeechState.Stage.RejectInit, result);
            mSpeechController.updateLoadState(SpeechState.Stage.RejectInit, result, msg);
            synchronized (mPostDataHandler) {
                int eosState = mSpeechController.getSpeechState().getState(SpeechState.Stage.EosInit);
                if (eosState == SpeechState.State.FAIL || eosState == SpeechState.State.SUCCESS) {
                    mPostDataHandler.onInitFinish(result && eosState == SpeechState.State.SUCCESS);
                }
            }
        }
    }

    public class SpeechAsrResultListener implements AsrEngine.AsrResultListener {
        @Override
        public void onAsrReady(int type, boolean result, String log) {
            // type is the load step being reported. Each successful step reapplies local grammar,
            // hot word and pattern data.
            SLogger.i(TAG, "onAsrReady: step=" + type + " ,result=" + result);
            mSpeechController.updateLoadState(type, result, log);
            if (result) {
                updateLocalData();
            }
        }

        @Override
        public void onAsrResult(Instruction<?> inst, ResultInfo resultInfo) {
            SLogger.d(TAG, "onAsrResult: Instruction=" + inst);
            // Results without a dialog id, or for a request no longer in the ASR state, are
            // dropped and never reach the backend.
            if (!inst.getDialogId().isPresent()) {
                SLogger.e(TAG, "onAsrResult: drop inst. dialogId is null " + inst.getFullName());
                return;
            }
            String id = inst.getDialogId().get();
            if (mSpeechController.getState(id) != RequestState.State.ASR) {
                RequestState.State state = mSpeechController.getState(id);
                SLogger.e(TAG, "onAsrResult: drop inst " + inst.getFullName() + " because in state " + state);
                return;
            }
            inst.getHeader().setIsOffline(true);
            InstructionWrapper instructionWrapper = new InstructionWrapper(inst, inst.toString());
            // Instructions other than RecognizeResult are marked offline and forwarded to the
            // backend unchanged.
            if (!"SpeechRecognizer.RecognizeResult".equals(inst.getFullName())) {
                mSpeechController.getBackendProcessor().processAsrInstruction(instructionWrapper, false);
                return;
            }
            SpeechRecognizer.RecognizeResult recognizeResult = (SpeechRecognizer.RecognizeResult) inst.getPayload();
            List<SpeechRecognizer.RecognizeResultItem> results = recognizeResult.getResults();
            trackOfflineAsrResult(resultInfo, id, recognizeResult.isFinal(), results.isEmpty() ? "" : results.get(0).getText());

            // A final with at least one item is not forwarded here. It starts rejection and EOS,
            // and the EOS listener publishes the final later. A final with no items takes the
            // partial path below.
            if (recognizeResult.isFinal() && !results.isEmpty()) {

                // Non-empty final text re-arms the silence watch, so EOS gets a full window before
                // truncation.
                if (!TextUtils.isEmpty(results.get(0).getText())) {
                    setAsrTimer(id);
                }

                mAsrFinal = inst;
                // rejection start
                mRejectionEngine.reject(id, mAsrEngine.getAsrResult());
                // eos start
                mEosEngine.eos(inst, mAsrEngine.getAsrResult());
            } else {
                String text = SpecUtils.getAsrText(inst);
                if (!TextUtils.isEmpty(text)) {
                    SLogger.i(TAG, "onAsrResult: isSameAsrText=" + mAsrEngine.isSameAsrText());
                    // The watch is re-armed only when the partial text changed, so repeated
                    // identical partials still let silence time out. Any non-empty text cancels
                    // the pending EOS timer.
                    if (!mAsrEngine.isSameAsrText()) {
                        setAsrTimer(id);
                    }

                    mEosEngine.cancelTimer(id);
                }

                mSpeechController.getBackendProcessor().processAsrInstruction(instructionWrapper, false);
            }
        }

        @Override
        public void onAsrError(int errorCode, String errorInfo) {
        }
    }

    /**
     * Arms the silence watch for id. It uses asr.max_silence_in_duplex_mode (default 6000 ms) in
     * duplex mode, asr.max_silence_in_single_mode (default 4000 ms) otherwise, and 60000 ms when
     * VAD is off. On expiry it tracks an empty-timeout stop and truncates the request.
     */
    private void setAsrTimer(String id) {
        int duration;
        if (mSpeechController.isDuplexMode()) {
            duration = mSpeechController.getSpeechConfig().getInt("asr.max_silence_in_duplex_mode", 6000);
        } else {
            duration = mSpeechController.getSpeechConfig().getInt("asr.max_silence_in_single_mode", 4000);
        }
        // 无vad模式
        if (!mEnableVad) {
            duration = 60000;
        }
        mSpeechController.getRequestTimer().setTimer(id + TIMER_TAG_ASR_WATCH, duration, () -> {
            Optional.ofNullable(mSpeechController.getTrackManager())
                    .ifPresent(trackManager -> trackAsrTimeoutEmpty(id, trackManager));
            truncationAsrRequest(id);
        });
    }

    private void setPcmTimer(String dialogId) {
        int duration = mSpeechController.getSpeechConfig().getInt("asr.pcm.interval");
        mSpeechController.getRequestTimer().setTimer(dialogId + PCM_INTERVAL, duration,
                () -> onPcmTimerFired(dialogId));
    }

    /**
     * Ignored when the dialog is illegal or has left the ASR state, so a late timer does not
     * truncate a request that already finished.
     */
    private void onPcmTimerFired(String dialogId) {
        if (mSpeechController.isIllegal(dialogId) || mSpeechController.getState(dialogId) != RequestState.State.ASR) {
            return;
        }
        truncationAsrRequest(dialogId);
        Optional.ofNullable(mSpeechController.getTrackManager())
                .ifPresent(trackManager -> trackPcmTimerPoint(dialogId, trackManager));
    }

    private static void trackPcmTimerPoint(String dialogId, TrackManager trackManager) {
        trackManager.trackSpeechPoint(dialogId, "timer_pcm", String.valueOf(true));
    }

    /**
     * Sends a null end-mark chunk, which also cancels the PCM watchdog through postData. It then
     * sends an offline TruncationNotification to the backend and tracks when it was sent.
     */
    private void truncationAsrRequest(String dialogId) {
        postData(null, dialogId, true);
        Instruction<Sys.TruncationNotification> truncationNotificationInstruction = APIUtils.buildInstruction(new Sys.TruncationNotification());
        truncationNotificationInstruction.setDialogId(dialogId);
        ((InstructionHeader) truncationNotificationInstruction.getHeader()).setIsOffline(true);
        InstructionWrapper instructionWrapper = new InstructionWrapper(truncationNotificationInstruction, truncationNotificationInstruction.toString());
        mSpeechController.getBackendProcessor().processAsrInstruction(instructionWrapper, false);
        Optional.ofNullable(mSpeechController.getTrackManager())
                .ifPresent(trackManager -> trackManager.trackAsrTruncationNotificationTimestamp(dialogId, true));
    }

    /**
     * Returns at once if the online path already delivered a first partial. Otherwise it reports
     * vad_end_no_partial immediately and, after nlp.wait.asr.partial ms, notifies weak net, unless
     * by then the dialog has become illegal or an online partial has arrived.
     */
    private void offlineAsrFinalWeaknetDetect(String id) {
        Timer mRequestTimer = mSpeechController.getRequestTimer();
        long nlpWaitAsrTimeout = mSpeechController.getSpeechConfig().getInt("nlp.wait.asr.partial");
        if (mSpeechController.getRequestState(id).getFlag(RequestState.Flags.OnlineFirstAsrPartial)) {
            return;
        }
        Optional.ofNullable(mSpeechController.getBackendProcessor())
                .ifPresent(processor -> onVadEndNoPartial(id, processor));

        mRequestTimer.setTimer(id + NLP_WAIT_ASR, nlpWaitAsrTimeout, () -> {
            if (mSpeechController.isIllegal(id)) {
                return;
            }
            if (mSpeechController.getRequestState(id).getFlag(RequestState.Flags.OnlineFirstAsrPartial)) {
                return;
            }
            SLogger.i(TAG, "offlineAsrFinalWeaknetDetect: set weak net ");
            mSpeechController.getBackendProcessor().notifyWeakNet(id);
        });
    }

    private static void trackAsrTimeoutEmpty(String id, TrackManager trackManager) {
        trackManager.trackSpeechPoint(id, "asr.stop.result", String.valueOf(true));
        trackManager.trackSpeechPoint(id, "asr.stop.mode", "asr.stop.mode.timeout.empty");
    }

    private void onVadEndNoPartial(String id, BackendProcessor processor) {
        processor.onWeakNetStateDetected(id, "vad_end_no_partial");
    }

    private void trackSendFirstBinary(String id, TrackManager trackManager) {
        trackManager.trackAsrSendFirstBinaryTimeStamp(id, true);
    }

    private void trackOfflineAsrResult(ResultInfo resultInfo, String id, boolean isFinal, String s) {
        // Stores when each text was first seen. A final then reports the time its text first
        // appeared as the speak-finish time. The map is cleared in init and at the start of each
        // request.
        if (!mAsrTextMap.containsKey(s)) {
            mAsrTextMap.put(s, System.currentTimeMillis());
        }
        // Each partial asks the TrackManager to record the first-partial timestamp, and also the
        // first-text timestamp when the engine text is non-empty.
        if (!isFinal) {
            Optional.ofNullable(mSpeechController.getTrackManager()).ifPresent(trackManager -> {
                trackManager.trackAsrFirstPartialTimestamp(id, true);
                if (!TextUtils.isEmpty(resultInfo.getText())) {
                    trackManager.trackAsrFirstTextTimestamp(id, true);
                }
            });
        } else {
            Optional.ofNullable(mSpeechController.getTrackManager()).ifPresent(trackManager -> {
                trackManager.trackAsrVadEndTimestamp(id, true);
                trackManager.trackSpeechPoint(id, "asr.stop.result", String.valueOf(true));
                trackManager.trackSpeechPoint(id, "asr.stop.mode", "asr.stop.mode.vad");
            });
            // The final's own text was stored above if it was new, so a time is always found here.
            // For example, "hello" first seen as a partial at t=1000 and finalised at t=1800
            // reports 1000 as the speak-finish time.
            Optional.ofNullable(mAsrTextMap.get(s)).ifPresent(time -> {
                TrackManager trackManager = mSpeechController.getTrackManager();
                if (null != trackManager) {
                    trackManager.trackAsrFinalSpeakFinishTimeStamp(id, true, time);
                }
            });
        }
    }

}
