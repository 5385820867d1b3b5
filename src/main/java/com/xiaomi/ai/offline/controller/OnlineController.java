/*
 * Speech requests go to a cloud service through two OnlineEngine instances. One carries ASR, TTS,
 * relayed events and resolves with TTS. The other only resolves text queries with streamed TTS
 * turned off. Results come back through SpeechOnlineResultListener, which, under mResultLock,
 * picks one engine's output per request. NLP-engine output is held in mNlpResponseList until the
 * wait timer armed in resolve fires onNlpTimeout, or until the wait is already over. The first
 * non-recognize instruction accepted sets mOnlineResultType, and output from the other engine is
 * then dropped. Outgoing request ids may carry a "-offline" suffix or a TTS id pair, and both are
 * undone when results return. postData also feeds a local VAD that can end a cloud ASR turn from
 * the device side.
 */
package com.xiaomi.ai.offline.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.ai.android.vad.Vad2;
import com.xiaomi.ai.api.Execution;
import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.Settings;
import com.xiaomi.ai.api.SpeechRecognizer;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.core.AivsConfig;
import com.xiaomi.ai.core.InstructionWrapper;
import com.xiaomi.ai.offline.core.BackendProcessor;
import com.xiaomi.ai.offline.core.FrontendProcessor;
import com.xiaomi.ai.offline.core.SpeechController;
import com.xiaomi.ai.offline.core.SpeechEngineImpl;
import com.xiaomi.ai.offline.data.Response;
import com.xiaomi.ai.offline.data.TtsTone;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.offline.state.RequestState;
import com.xiaomi.ai.offline.utils.SpecUtils;
import com.xiaomi.ai.online.OnlineEngine;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class OnlineController {
    public static final String TAG = "OnlineController";

    /**
     * Added by getNewRequestId on resolve without TTS and removed by getOriginalRequestId on
     * return, e.g. "abc" goes out as "abc-offline" and comes back as "abc".
     */
    private static final String SUFFIX_RID = "-offline";
    /**
     * resolve arms the timer under ridKey plus this suffix. onInstruction cancels it under the
     * restored id plus this suffix, so both name the same timer.
     */
    private static final String NLP_ENGINE_SUFFIX = "_nlp_engine";

    private final OnlineEngine mOnlineEngine;
    /**
     * Used only by resolve without TTS, and always initialised with proxy mode off.
     */
    private final OnlineEngine mNlpEngine;
    private final SpeechEngineImpl mEngine;
    /**
     * Replaced by a new list on each resolve without TTS, and null before the first one.
     * NLP-engine instructions and TTS data wait here during the wait window.
     */
    private List<Response> mNlpResponseList;
    private final SpeechController mSpeechController;
    private final Vad2 mVadInstance;
    /**
     * Milliseconds counted from the offline VAD timestamp of the request, not from when resolve is
     * called.
     */
    private static final int MAX_NLP_WAIT_TIME = 1000;


    /**
     * Ids of events sent through relayOnline. Their results go straight to mEngine, and an id is
     * removed when its Dialog.Finish arrives.
     */
    private final Set<String> relayMap = new HashSet<>();
    /**
     * Wall-clock time of the last startAsrRequest, compared in postData against the engine
     * loader's ASR load time.
     */
    private long mAsrRequestTime = 0;
    /**
     * Turned on by startAsrRequest. While on, postData runs every chunk through mVadInstance.
     */
    private boolean mVadRunning = false;

    private static final int MIN_VOICE = 25;
    private static final int MIN_SIL = 50;

    private static final boolean ENABLE_EXTERNAL_VAD = true;
    private static final int WAIT_ASR_INIT_TIME = 1000;


    /**
     * In proxy mode the result listener hands every error, instruction and TTS chunk to mEngine
     * unchanged, and the local VAD is never started. The weak-network and disconnect callbacks
     * also return at once.
     */
    private boolean isProxyMode = false;
    /**
     * A single (key, request id) pair, replaced by each setOnlineTtsRequestId call. Results whose
     * id equals first are handled under second.
     */
    private Pair<String, String> mTtsIdMap;

    /**
     * Each engine gets its own result listener tagged with its EngineType, so onInstruction can
     * tell which engine a result came from. Listeners are attached before init.
     */
    public OnlineController(Context context, AivsConfig config, SpeechEngineImpl engine, boolean isProxyMode) {
        mEngine = engine;
        this.isProxyMode = isProxyMode;
        mSpeechController = SpeechController.getInstance();
        mVadInstance = new Vad2(MIN_VOICE, MIN_SIL);

        mOnlineEngine = new OnlineEngine(context);
        mOnlineEngine.setOnlineResultListener(new SpeechOnlineResultListener(engine, EngineType.NORMAL_ENGINE));
        mOnlineEngine.setOnlineConnectionListener(new SpeechOnlineConnectionListener());
        mOnlineEngine.setOnlineEngineListener(engine.getOnlineEngineListener());
        mOnlineEngine.init(config, isProxyMode);

        mNlpEngine = new OnlineEngine(context);
        mNlpEngine.setOnlineResultListener(new SpeechOnlineResultListener(engine, EngineType.NLP_ENGINE));
        mNlpEngine.setOnlineConnectionListener(new SpeechOnlineConnectionListener());
        mNlpEngine.setOnlineEngineListener(engine.getOnlineEngineListener());
        mNlpEngine.init(config, false);
    }

    /**
     * A null id stays null. Otherwise the suffix is appended once.
     */
    private String getNewRequestId(String requestId) {
        if (requestId == null) {
            return null;
        }
        return requestId + SUFFIX_RID;
    }

    /**
     * Strips one trailing suffix. Ids without it come back unchanged, so onInstruction can apply
     * this to ids from either engine.
     */
    private String getOriginalRequestId(String requestId) {
        if (requestId == null) {
            return null;
        }
        if (requestId.endsWith(SUFFIX_RID)) {
            return requestId.substring(0, requestId.length() - SUFFIX_RID.length());
        }
        return requestId;
    }


    /**
     * The engine whose results are forwarded. It is reset to NORMAL_ENGINE by startAsrRequest and
     * by resolve with TTS, and set to the winning engine when onInstruction confirms a result.
     */
    private @EngineType
    int mOnlineResultType = EngineType.NORMAL_ENGINE;

    /**
     * The listeners and onNlpTimeout take this lock before reading or changing the buffer, the
     * confirm flag, the timeout flag and mOnlineResultType.
     */
    private Object mResultLock = new Object();
    /**
     * Once true, later instructions only go through the mOnlineResultType filter in onInstruction
     * and no new engine is chosen.
     */
    private boolean isConfirmNlpResult = false;
    /**
     * While false, NLP-engine output is buffered. It becomes true when the wait timer fires or
     * when resolve finds the wait already over.
     */
    private boolean isAsrTimeout = false;

    /**
     * Does nothing if a result was already chosen. Otherwise it passes the buffered NLP responses
     * to the backend in arrival order and opens the gate. It leaves isConfirmNlpResult unset, so
     * the next NLP-engine instruction takes the confirm branch.
     */
    private void onNlpTimeout() {
        synchronized (mResultLock) {
            SLogger.i(TAG, "resolve\uff1anlp engine timeout. isConfirmNlpResult = " + isConfirmNlpResult);
            if (isConfirmNlpResult) {
                return;
            }

            if (!mNlpResponseList.isEmpty()) {
                mNlpResponseList.stream().forEach(res -> {
                    mSpeechController.getBackendProcessor().processOnlineResult(res);
                });
            }

            isAsrTimeout = true;
        }
    }

    /**
     * Static entry used by OnlineController$$ExternalSyntheticLambda0 when its classId is 0.
     */
    public static void runNlpTimeout(OnlineController controller) {
        controller.onNlpTimeout();
    }

    /**
     * Unlike synthesize, this neither interrupts the previous TTS nor resets the arbitrator. The
     * style becomes a TtsTone with no second value.
     */
    public void bypassSynthesize(String query, String style, String id, SpeechEngineImpl engine) {
        TtsTone tone = new TtsTone(style, null);
        mOnlineEngine.synthesize(query, tone, id);
    }

    /**
     * Sends RecognizeStreamFinished only while the dialog is still in the ASR state, so a late
     * call is only logged.
     */
    public void finishAsrRequest(String dialogId) {
        if (mSpeechController.getState(dialogId) != RequestState.State.ASR) {
            SLogger.d(TAG,"finishAsrRequest: state not match");
            return;
        }
        Event<?> event = APIUtils.buildEvent(new SpeechRecognizer.RecognizeStreamFinished(), null, dialogId);
        mOnlineEngine.postEvent(event);
    }

    /**
     * Audio always goes to the cloud first. The local VAD check runs only afterwards and only
     * while mVadRunning.
     */
    public void postData(byte[] data, boolean last) {
        mOnlineEngine.postData(data, last);

        if (mVadRunning && mVadInstance.checkVad(data)) {
            // Despite its name, diff is the ASR load time itself; the difference from
            // mAsrRequestTime is taken in the check below.
            long diff = mSpeechController.getEngineLoader().getmAsrLoadTime();
            mSpeechController.getAsrController().getAsrEngine().getQueueBlockTime(mSpeechController.getCurrentDialogId());
            SLogger.w(TAG, "debug time " + diff + "  -  " + mAsrRequestTime);
            // Forces a device-side end when no load time is recorded (0) or when loading finished
            // over 1000 ms after the request. For example, a request at 5000 with a load time of
            // 6200 gives 1200 and forces the end.
            if (diff == 0 || diff - mAsrRequestTime > WAIT_ASR_INIT_TIME) {

                SLogger.w(TAG, "postData: force use local vad and online instruction");

                // Ends the turn locally. It closes the VAD, sends the stream-finished event, stops
                // the local ASR request, then feeds a built StopCapture instruction to the backend
                // as though it came from the cloud.
                mVadInstance.release();
                finishAsrRequest(mSpeechController.getCurrentDialogId());
                mSpeechController.getAsrController().stopRequest();

                Instruction<SpeechRecognizer.StopCapture> inst = SpecUtils.buildStopCapture(mSpeechController.getCurrentDialogId());

                InstructionWrapper wrapper = new InstructionWrapper(inst, inst.toString());
                mSpeechController.getBackendProcessor().processOnlineResult(new Response(mSpeechController.getCurrentDialogId(), wrapper));
                // With OnlyUseOnline set, SpeechOnlineConnectionListener.onError dispatches cloud
                // errors for this dialog.
                mSpeechController.getRequestState(mSpeechController.getCurrentDialogId()).setFlag(RequestState.Flags.OnlyUseOnline, true);

                mEngine.getTrackManager().trackSpeechPoint(mSpeechController.getCurrentDialogId(), "is_vad2",  String.valueOf(true));
            }
        }


    }

    /**
     * The id is recorded before posting, so onInstruction and onTtsData treat the replies as
     * relayed.
     */
    public void relayOnline(Event<?> event) {
        relayMap.add(event.getId());
        mOnlineEngine.postEvent(event);
    }

    public void release() {
        mOnlineEngine.release();
        mNlpEngine.release();
    }

    /**
     * With TTS, the query keeps ridKey and goes to mOnlineEngine like an ASR turn. Without TTS,
     * TTS_STREAM is disabled, the id gets the suffix, and the query goes to mNlpEngine under the
     * buffering window.
     */
    public void resolve(String query, String ridKey, List<com.xiaomi.ai.api.common.Context> contextList, boolean isTtsSameLevel) {
        SLogger.i(TAG, "resolve: start nlp: " + ridKey + " -> " + query + ", withTTS=" + isTtsSameLevel);

        mEngine.getTrackManager().trackSpeechTimestamp(ridKey, "speech_online_nlp_start");
        // 构建新的RequestId
        String requestId;
        // The TtsConfig stays empty when isTtsSameLevel is false, because TTS is shut off through
        // the RequestControl context instead.
        Nlp.Request request = new Nlp.Request(query);

        Settings.TtsConfig ttsConfig = new Settings.TtsConfig();
        if (isTtsSameLevel) {
            ttsConfig.setAudioType(Settings.TtsAudioType.STREAM);
            requestId = ridKey;
        }
        else {
            LinkedList<Execution.RequestControlType> disabledList = new LinkedList<>();
            disabledList.add(Execution.RequestControlType.TTS_STREAM);
            Execution.RequestControl control = new Execution.RequestControl();
            control.setDisabled(disabledList);
            // Changes the caller's contextList in place.
            contextList.add(APIUtils.buildContext(control));
            requestId = getNewRequestId(ridKey);
            SLogger.i(TAG, "resolve: exclude tts, replace request id: " + ridKey + " -> " + requestId);
        }
        request.setTts(ttsConfig);
        Event<?> event = APIUtils.buildEvent(request, contextList, requestId);

        if (isTtsSameLevel) {
            mSpeechController.getRequestState(ridKey).setFlag(RequestState.Flags.WithOnlineTts, true);
            // The old cloud request is interrupted and the arbitrator reset before the new event
            // is posted. The result choice is then reopened with NORMAL_ENGINE as the default.
            mOnlineEngine.interrupt(true);
            mSpeechController.getBackendProcessor().resetArbitrator(ridKey);
            mOnlineEngine.postEvent(event);
            mOnlineResultType = EngineType.NORMAL_ENGINE;
            isConfirmNlpResult = false;
        } else {
            mNlpEngine.interrupt(true);
            mSpeechController.getBackendProcessor().resetArbitrator(ridKey);
            // Responses still buffered from the previous request are dropped here.
            mNlpResponseList = new ArrayList<>();

            long offlineVadTimestamp = mSpeechController.getRequestState(ridKey).getOfflineVadTimestamp();
            long currentTime = System.currentTimeMillis();
            long timeStampDiff = currentTime - offlineVadTimestamp;
            SLogger.i(TAG, "resolve\uff1anlp engine diff " + timeStampDiff);

            // The timer delay is what remains of MAX_NLP_WAIT_TIME since offline VAD. Example: VAD
            // at 10000 and now 10300 gives a 700 ms wait. At 1000 ms or more there is no wait and
            // results pass at once.
            if (timeStampDiff < MAX_NLP_WAIT_TIME) {
                // The gate closes before the event is posted, so no reply can pass through early.
                isAsrTimeout = false;
                mSpeechController.getRequestTimer().setTimer(ridKey + NLP_ENGINE_SUFFIX, MAX_NLP_WAIT_TIME - timeStampDiff, this::onNlpTimeout);
            } else {
                isAsrTimeout = true;
            }
            // Posted only after the timer or flag is set, so every reply falls on the right side
            // of the gate.
            mNlpEngine.postEvent(event);
        }
    }

    /**
     * Cloud VAD and its timeout are turned off, which leaves end-of-speech to the device. The
     * request is always marked WithOnlineTts.
     */
    public void startAsrRequest(String requestId, Settings.AsrConfig asrConfig, Settings.TtsConfig ttsConfig) {
        SLogger.i(TAG, "startAsrRequest network normal network");
        List<com.xiaomi.ai.api.common.Context> contexts = getOnlineContext();
        // A missing TtsConfig defaults to streamed audio.
        if (ttsConfig == null) {
            ttsConfig = new Settings.TtsConfig();
            ttsConfig.setAudioType(Settings.TtsAudioType.STREAM);
        }
        SpeechRecognizer.Recognize model = new SpeechRecognizer.Recognize();
        model.setTts(ttsConfig);
        if (asrConfig != null) {
            asrConfig.setVad(false);
            asrConfig.getTuningParams().ifPresent(params -> params.setEnableTimeout(false));
            SLogger.d(TAG, "startAsrRequest: disable cloud vad, " + requestId);
            model.setAsr(asrConfig);
        }
        mSpeechController.getRequestState(requestId).setFlag(RequestState.Flags.WithOnlineTts, true);
        Event event = APIUtils.buildEvent(model, contexts, requestId);
        // In duplex mode the running cloud request is not interrupted.
        if (!mSpeechController.isDuplexMode()) {
            mOnlineEngine.interrupt(true);
        }
        mOnlineResultType = EngineType.NORMAL_ENGINE;
        isConfirmNlpResult = false;
        mOnlineEngine.postEvent(event);
        // Taken after posting. postData compares it with the ASR load time.
        mAsrRequestTime = System.currentTimeMillis();
        // The local VAD runs only outside proxy mode and only while the speech state reports no
        // successful ASR. release then init restarts it fresh.
        mVadRunning = ENABLE_EXTERNAL_VAD && (!mSpeechController.getSpeechState().isAsrSuccess()) && !isProxyMode;
        if (mVadRunning) {
            SLogger.i(TAG, "run external vad");
            mVadInstance.release();
            mVadInstance.init();
        }
    }

    public void synthesize(String text, TtsTone tone, String dialogId, Instruction<SpeechSynthesizer.Speak> inst) {
        // 打断上一个TTS
        mOnlineEngine.interrupt(true);
        // The arbitrator is reset under the mapped request id when dialogId is the stored TTS key.
        // The cloud still sees dialogId, and the listener maps replies back.
        String ridKey = dialogId;
        if (mTtsIdMap != null && Objects.equals(mTtsIdMap.first, dialogId)) {
            ridKey = mTtsIdMap.second;
        }
        mSpeechController.getBackendProcessor().resetArbitrator(ridKey);
        mOnlineEngine.synthesize(text, tone, dialogId);
    }

    private List<com.xiaomi.ai.api.common.Context> getOnlineContext() {
        return mEngine.getEngineContext().getTempContext().getContextList();
    }

    public AivsConfig getConfig() {
        return mOnlineEngine.getConfig();
    }

    public void interrupt() {
        mOnlineEngine.interrupt(true);
    }

    public void postEvent(Event<?> event) {
        mOnlineEngine.postEvent(event);
    }

    public void restartEngine() {
        mOnlineEngine.restart();
    }

    /**
     * dialogId is not stored. Only the key and rid pair is kept.
     */
    public void setOnlineTtsRequestId(String key, String rid, String dialogId) {
        mTtsIdMap = new Pair<>(key, rid);
    }


    /**
     * Plain int constants; the annotation exists only in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EngineType {
        int NORMAL_ENGINE = 1;

        int NLP_ENGINE = 2;


    }

    /**
     * One instance per engine. As an inner class it reads and writes the controller's shared
     * result state.
     */
    public class SpeechOnlineResultListener implements OnlineEngine.OnlineNlpResultListener {
        private final SpeechEngineImpl mEngine;

        private final @EngineType
        int mEngineType;

        private SpeechOnlineResultListener(SpeechEngineImpl engine, int engineType) {
            this.mEngine = engine;
            this.mEngineType = engineType;
        }

        @Override
        public void onError(int code, String msg) {
            // Outside proxy mode, cloud errors reported here are dropped.
            if (isProxyMode) {
                mEngine.responseError(code, msg);
            }
        }

        @Override
        public void onInstruction(InstructionWrapper wrapper) {
            Instruction<?> inst = wrapper.getInstruction();
            SLogger.d(TAG, "onInstruction: get online instruction:" + mEngineType + ", " + inst);
            if (isProxyMode) {
                mEngine.responseInstruction(wrapper);
                return;
            }

            // General.Push is forwarded and processing goes on, so with a dialog id it may also
            // reach the checks below.
            if ("General.Push".equals(inst.getFullName())) {
                mEngine.responseInstruction(wrapper);
            }

            // instruction requestId为空，直接丢弃
            if (!inst.getDialogId().isPresent()) {
                // Instructions with no dialog id are never forwarded, except the General.Push
                // already sent above.
                SLogger.i(TAG, "onInstruction: drop instruction. dialogId is null, " + inst.getFullName());
                return;
            }
            String requestId = inst.getDialogId().get();

            // The TTS key is mapped first and the suffix stripped afterwards. All later steps and
            // the timer key use the restored id.
            if (mTtsIdMap != null && Objects.equals(mTtsIdMap.first, requestId)) {
                requestId = mTtsIdMap.second;
                inst.setDialogId(requestId);
                SLogger.i(TAG, "onInstruction: restore dialog id: " + inst.getFullName());
            }

            // replace dialogId
            String originalRId = getOriginalRequestId(requestId);
            if (originalRId != null && !originalRId.equals(requestId)) {
                inst.setDialogId(originalRId);
                requestId = originalRId;
            }

            // In TTS mode, instructions go only to the TTS processor. Speak cancels its online
            // timer first, and Dialog.Finish is not passed on.
            if (mEngine.isTtsMode()) {
                // 取消在线TTS定时器
                if ("SpeechSynthesizer.Speak".equals(inst.getFullName())) {
                    mEngine.getTtsProcessor().cancelOnlineTimer(requestId);
                } else if ("Dialog.Finish".equals(inst.getFullName())) {
                    // filter dialog finish
                    return;
                }
                mEngine.getTtsProcessor().processTtsInstruction(wrapper);
                return;
            } else {
                // Every instruction outside TTS mode sets OnlineFirstAsrPartial on its request.
                mSpeechController.getRequestState(requestId).setFlag(RequestState.Flags.OnlineFirstAsrPartial, true);
            }

            // endflag
            if ("Dialog.Finish".equals(inst.getFullName())) {
                // A relayed request's Finish is forwarded and its id removed. For a non-relayed
                // request, Finish is not passed on from here.
                SLogger.d(TAG, "onInstruction: finish " + inst);
                if (relayMap.contains(requestId)) {
                    mEngine.responseInstruction(wrapper);
                    relayMap.remove(requestId);
                }
            } else if (relayMap.contains(requestId)) {
                mEngine.responseInstruction(wrapper);
            } else {
                // 丢弃非法指令
                if (mSpeechController.isIllegal(requestId)) {
                    // Requests marked illegal by the speech controller lose all further output
                    // here.
                    SLogger.i(TAG, "onInstruction: drop " + inst.getFullName() + ", " + requestId);
                    return;
                }
                synchronized (mResultLock) {
                    // RecognizeResult never decides the engine. Example: resolve 200 ms after VAD
                    // arms an 800 ms wait. NLP-engine instructions in that window are buffered. If
                    // a normal-engine instruction arrives first, it cancels the timer and wins,
                    // and the buffer is never replayed. If the timer fires first, the buffer is
                    // replayed and the next NLP-engine instruction wins.
                    if (!("SpeechRecognizer.RecognizeResult".equals(inst.getFullName())) && !isConfirmNlpResult) {
                        if (mEngineType == EngineType.NLP_ENGINE && !isAsrTimeout) {
                            SLogger.i(TAG, "onInstruction: save instruction " + inst.getFullName() + ", " + requestId);

                            mNlpResponseList.add(new Response(requestId, wrapper));

                            return;
                        } else {
                            // Cancelling means onNlpTimeout will not run for this request. If it
                            // already ran, the confirm flag now keeps later output on one path.
                            mSpeechController.getRequestTimer().cancelTimer(requestId + NLP_ENGINE_SUFFIX);
                            mOnlineResultType = mEngineType;
                            isConfirmNlpResult = true;
                        }
                        SLogger.i(TAG, "onInstruction: use nlp engine type = " + mOnlineResultType);

                        // NORMAL_ENGINE keeps online TTS. NLP_ENGINE clears it and marks the
                        // request as online NLP on top of offline ASR.
                        if (mOnlineResultType == EngineType.NORMAL_ENGINE) {
                            mSpeechController.getRequestState(requestId).setFlag(RequestState.Flags.WithOnlineTts, true);
                        } else if (mOnlineResultType == EngineType.NLP_ENGINE) {
                            mSpeechController.getRequestState(requestId).setFlag(RequestState.Flags.WithOnlineTts, false);
                            mSpeechController.getRequestState(requestId).setFlag(RequestState.Flags.OnlineNlpWithOfflineAsr, true);
                        }
                    }
                    // After the decision, output from the losing engine is logged and dropped,
                    // RecognizeResult included.
                    if (mOnlineResultType == mEngineType) {
                        mSpeechController.getBackendProcessor().processOnlineResult(new Response(requestId, wrapper));
                    } else {
                        SLogger.i(TAG, "onInstruction: drop " + inst.getFullName() + ", " + requestId);
                    }
                }
            }
        }

        /**
         * TTS data never decides the engine. It is buffered while the NLP window is open, or else
         * forwarded only for the engine already in mOnlineResultType. The suffix is not stripped
         * here.
         */
        @Override
        public void onTtsData(byte[] data, String key) {
            SLogger.i(TAG, "onTtsData:" + data.length + ", " + key);
            if (isProxyMode) {
                mEngine.responseTtsData(data, key);
                return;
            }
            String requestId = key;
            if (mTtsIdMap != null && Objects.equals(mTtsIdMap.first, key)) {
                requestId = mTtsIdMap.second;
                SLogger.d(TAG, "onTtsData: restore dialog id: " + requestId);
            }
            if (mEngine.isTtsMode()) {
                mEngine.getTtsProcessor().processTts(data, requestId);
                return;
            }
            if (relayMap.contains(requestId)) {
                mEngine.responseTtsData(data, requestId);
            } else {
                synchronized (mResultLock) {
                    if (mEngineType == EngineType.NLP_ENGINE && !isAsrTimeout) {
                        mNlpResponseList.add(new Response(requestId, data));
                        return;
                    }

                    if (mOnlineResultType == mEngineType) {
                        mSpeechController.getBackendProcessor().processOnlineResult(new Response(requestId, data));
                    } else {
                        SLogger.i(TAG, "onInstruction: drop data");
                    }
                }
            }
        }
    }

    /**
     * In proxy mode the weak-network, disconnect and ping-timeout callbacks return early. onError
     * still checks OnlyUseOnline, and onConnected only logs.
     */
    public class SpeechOnlineConnectionListener implements OnlineEngine.OnlineConnectionResultListener {

        @Override
        public void onDetectWeakNetwork(String dialogId) {
            if (isProxyMode) {
                return;
            }
            String currentRequestId = mSpeechController.getAsrDialogId();
            if (!TextUtils.isEmpty(dialogId) && dialogId.equals(currentRequestId)) {
                Optional.ofNullable(mSpeechController.getBackendProcessor()).ifPresent(p -> notifyWeakNetLoss(dialogId, p));
                SLogger.i(TAG, "onDetectWeakNetwork, dialogId=" + dialogId);
                BackendProcessor processor = mSpeechController.getBackendProcessor();
                if (processor != null) {
                    processor.notifyWeakNet(currentRequestId);
                }
            } else {
                SLogger.d(TAG, "onDetectWeakNetwork, ignore invalid dialogId=" + dialogId);
            }
        }

        @Override
        public void onDisconnected() {
            SLogger.i(TAG, "onDisconnected");
            if (isProxyMode) {
                return;
            }
            String currentRequestId = mSpeechController.getAsrDialogId();
            BackendProcessor processor = mSpeechController.getBackendProcessor();
            if (processor != null) {
                processor.notifyWeakNet(currentRequestId);
            }
        }

        @Override
        public void onError(int code, String msg) {
            SLogger.e(TAG, "errCode:" + code + ", errMsg:" + msg);
            if (mSpeechController.
                    getRequestState(mSpeechController.getCurrentDialogId())
                    .getFlag(RequestState.Flags.OnlyUseOnline)) {
                mSpeechController.dispatchError(code, msg, mSpeechController.getCurrentDialogId());
            }
        }

        @Override
        public void onPingTimeout() {
            SLogger.i(TAG, "onPingTimeout");
            if (isProxyMode) {
                return;
            }
            FrontendProcessor frontendProcessor = mSpeechController.getFrontendProcessor();
            if (frontendProcessor != null) {
                frontendProcessor.detectWeakNet(OnlineController.this);
            }
            String currentRequestId = mSpeechController.getAsrDialogId();
            BackendProcessor processor = mSpeechController.getBackendProcessor();
            if (processor != null) {
                processor.notifyWeakNet(currentRequestId);
            }
        }

        private static void notifyWeakNetLoss(String dialogId, BackendProcessor p) {
            p.onWeakNetStateDetected(dialogId, "online_asr_loss");
        }

        @Override
        public void onConnected() {
            SLogger.i(TAG, "onConnected");
        }
    }
}
