/*
 * Routes every result of a speech request to the SpeechController: online server replies, offline
 * ASR, offline NLP and offline TTS. Each entry point first checks the dialog id; results for an
 * illegal id are cached when it is a sub-request and dropped otherwise, and flushCacheInstruction
 * later replays that cache. Offline-only request types are forwarded straight to the controller,
 * while other types pass through an Arbitrator that weighs online against offline output.
 * Controller dispatches are posted to one HandlerThread, so they run one at a time in posting
 * order. A per-dialog timer, armed on the offline ASR final and cancelled when an answer arrives,
 * raises an NLP timeout, and weak-network detection may start online NLP from the saved ASR final.
 */
package com.xiaomi.ai.offline.core;

import static com.xiaomi.ai.api.common.APIUtils.buildInstruction;
import static com.xiaomi.ai.offline.state.RequestState.Flags.DisableWeakNetNlpRequest;
import static com.xiaomi.ai.offline.state.RequestState.Flags.GetOfflineAsrFinal;
import static com.xiaomi.ai.offline.state.RequestState.Flags.NlpIsOffline;
import static com.xiaomi.ai.offline.state.RequestState.Flags.OfflineAsrFinalIsEmpty;
import static com.xiaomi.ai.offline.state.RequestState.Flags.OnlineAsrFinalIsEmpty;
import static com.xiaomi.ai.offline.state.RequestState.Flags.OnlineFirstAsrPartial;
import static com.xiaomi.ai.offline.state.RequestState.Flags.OnlyUseOnline;
import static com.xiaomi.ai.offline.state.RequestState.Flags.WeakNet;
import static com.xiaomi.ai.offline.utils.OptionUtil.getOrDefault;
import static com.xiaomi.ai.offline.utils.SpecUtils.getAsrText;
import static com.xiaomi.ai.offline.utils.SpecUtils.isOfflineInstruction;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.ai.android.utils.NetworkUtils;
import com.xiaomi.ai.api.Common;
import com.xiaomi.ai.api.Dialog;
import com.xiaomi.ai.api.SpeechRecognizer;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.common.InstructionHeader;
import com.xiaomi.ai.core.InstructionWrapper;
import com.xiaomi.ai.offline.data.Response;
import com.xiaomi.ai.offline.data.SpeechNlpResult;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.offline.state.RequestState;
import com.xiaomi.ai.offline.state.RequestState.RequestType;
import com.xiaomi.ai.offline.track.TrackManager;
import com.xiaomi.ai.offline.utils.Timer;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class BackendProcessor {

    private static final String TAG = "BackendProcessor";
    /**
     * Suffix appended to a dialog id to form the timeout key; setDialogTimer arms it and
     * forwardInstruction cancels it, so both must build the key the same way.
     */
    public static final String DIALOG_TIMER = "_backend_dialog";

    private final SpeechController mSpeechController;
    private final Arbitrator mArbitrator;

    /**
     * Started in the constructor and stopped by release. Every post to mBackendHandler runs on
     * this single thread in the order posted, which keeps a Speak signal ahead of its dispatched
     * instruction.
     */
    private final HandlerThread mBackendHandlerThread;
    private final Handler mBackendHandler;
    /**
     * Holds the per-dialog timeout. setDialogTimer, notifyError, the offline-only NLP path and the
     * duplex exit call cancelAllTimer rather than cancelling a single key.
     */
    private final Timer mTimer = new Timer();


    public BackendProcessor(SpeechController controller) {
        this.mSpeechController = controller;
        this.mArbitrator = new Arbitrator(this);
        this.mBackendHandlerThread = new HandlerThread("BackendProcessor");
        this.mBackendHandlerThread.start();
        // getLooper only yields the looper once the thread has started, so start must come before
        // the handler is built.
        this.mBackendHandler = new Handler(mBackendHandlerThread.getLooper());
    }

    /**
     * Replays responses cached for sub-requests while their dialog id was illegal, as one task on
     * the backend thread in list order. The Boolean is the offline flag each caller passed to
     * addSubCacheInstruction: false from processOnlineResult, true from the offline NLP and TTS
     * paths, and !fromOnline from processAsrInstruction.
     */
    public void flushCacheInstruction(List<Pair<Response, Boolean>> list) {
        SLogger.i(TAG, "flushCacheInstruction");
        mBackendHandler.post(() -> {
            for (Pair<Response, Boolean> item : list) {
                if (!item.second) {
                    processOnlineResult(item.first);
                } else {
                    // Offline entries of any type other than these three are skipped.
                    switch (item.first.type) {
                        case InstructionWrapper:
                            // item.second is true here, so the instruction is replayed as offline
                            // ASR with fromOnline false.
                            processAsrInstruction(item.first.instructionWrapper, !item.second);
                            break;
                        case OfflineNLP:
                            processEdgeNlpInstruction(item.first.nlpResult);
                            break;
                        case Tts:
                            processOfflineTts(item.first);
                            break;
                    }
                }
            }
        });
    }

    /**
     * processAsrInstruction: 处理ASR message
     *
     * @param wrapper InstructionWrapper对象
     * @param fromOnline 是否来自在线
     */
    public void processAsrInstruction(InstructionWrapper wrapper, boolean fromOnline) {
        Instruction instruction = wrapper.getInstruction();
        SLogger.d(TAG, "processAsrInstruction: " + "fromOnline:" + fromOnline + ", " + instruction);

        String dialogId = getOrDefault(instruction.getDialogId(), "");

        // An illegal id stops processing here: a sub-request's instruction is cached with offline
        // flag !fromOnline for flushCacheInstruction, and anything else is dropped.
        if (mSpeechController.isIllegalSilent(dialogId)) {
            if (mSpeechController.isSubRequest(dialogId)) {
                mSpeechController.addSubCacheInstruction(new Response(dialogId, wrapper), !fromOnline);
                SLogger.d(TAG, "cache offline asr " + dialogId);
            } else {
                SLogger.e(TAG, "drop asr instruction illegal id: " + dialogId);
            }
            return;
        }

        boolean duplexMode = mSpeechController.isDuplexMode();
        // Outside duplex mode the exit instruction is dropped without being forwarded; in duplex
        // mode it is forwarded, all timers are cancelled and the controller is signalled.
        if ("Dialog.ExitContinuousDialog".equals(instruction.getFullName())) {
            if (duplexMode) {
                forwardInstruction(wrapper);
                mTimer.cancelAllTimer();
                mSpeechController.onSignal(dialogId, "Dialog.ExitContinuousDialog", instruction);
            }
        } else if ("SpeechRecognizer.StopCapture".equals(instruction.getFullName()) || "System.TruncationNotification".equals(instruction.getFullName())) {
            // In duplex mode these two instructions are only logged and never reach the
            // controller.
            if (duplexMode) {
                SLogger.i(TAG, "processAsrInstruction intercept for duplexMode : " + instruction.getFullName());
            } else {
                forwardInstruction(wrapper);
            }
        } else if (!"SpeechRecognizer.RecognizeResult".equals(instruction.getFullName())) {
            forwardInstruction(wrapper);
        } else {
            // putIfNull keeps the first value, so asr_partial_type reflects the first recognition
            // result that carried text, whether online or offline.
            if (!getAsrText(instruction).isEmpty()) {
                Optional.ofNullable(mSpeechController.getTrackManager()).ifPresent(trackManager -> {
                    trackManager.putIfNull(dialogId, "asr_partial_type",
                            isOfflineInstruction(instruction) ? "offline" : "online");
                    trackManager.trackFirstSpeechTimestamp(dialogId, "asr.recv.first.text");
                });
            }
            boolean isFinal = ((SpeechRecognizer.RecognizeResult) instruction.getPayload()).isFinal();

            // An empty online final sets OnlineAsrFinalIsEmpty, which forwardInstruction later
            // reads to decide whether an online Dialog.Finish must be signalled.
            if (fromOnline) {
                if (isFinal) {
                    if (getAsrText(instruction).isEmpty()) mSpeechController.getRequestState(dialogId).setFlag(OnlineAsrFinalIsEmpty, true);
                }
                mArbitrator.processOnlineAsrResult(dialogId, wrapper);
            } else {
                // The offline final arms the dialog timeout, so NLP must answer within
                // dialog.timeout (8000 ms by default) or setDialogTimer reports an error; it also
                // sets the final flags and records the offline VAD time.
                if (isFinal) {
                    setDialogTimer(dialogId);
                    mSpeechController.getRequestState(dialogId).setFlag(GetOfflineAsrFinal, true);
                    if (getAsrText(instruction).isEmpty()) mSpeechController.getRequestState(dialogId).setFlag(OfflineAsrFinalIsEmpty, true);
                    mSpeechController.getRequestState(dialogId).setOfflineVadTimestamp(System.currentTimeMillis());
                }

                // Offline-only requests have no online result to compare with, so the offline ASR
                // goes straight out; all other types are arbitrated.
                if (isOfflineRequestOnly(dialogId)) {
                    forwardInstruction(wrapper);
                } else {
                    mArbitrator.processOfflineAsrResult(dialogId, wrapper);
                }
            }
            // offline final result: finish the online ASR stream and signal AsrFinal
            if (!fromOnline && isFinal) {
                // With no engine recorded in the request state, the online ASR stream is not
                // finished, but the AsrFinal signal is still sent.
                SpeechEngineImpl engine = mSpeechController.getRequestState(dialogId).getEngine();
                if (Objects.nonNull(engine)) {
                    SLogger.d(TAG, "processAsrInstruction: send RecognizeStreamFinished");
                    engine.getOnlineController().finishAsrRequest(dialogId);
                }
                SLogger.d(TAG, "processAsrInstruction: send signal AsrFinal");
                mSpeechController.onSignal(dialogId, "Custom.AsrFinal", instruction);

                // The saved final is what notifyWeakNet passes to startNlp when it triggers an
                // online NLP request.
                mSpeechController.getRequestState(dialogId).setAsrFinal(instruction);
            }
        }
    }

    /**
     * forwardInstruction: 转发instruction
     *
     * @param wrapper InstructionWrapper对象
     */
    public void forwardInstruction(InstructionWrapper wrapper) {
        // Sends one instruction to the controller through the backend thread after its timer and
        // signal side effects. A Speak signal is posted before the dispatch and the
        // System.Exception signal after it, so on the single thread the controller sees them in
        // that order.
        final Instruction instruction = wrapper.getInstruction();
        final String dialogId = (String) instruction.getDialogId().get();

        // NlpIsOffline records which side produced the finish so sendDialogFinish can mark its
        // header. The timer is cancelled whether or not a signal is sent, and onSignal here runs
        // on the caller's thread rather than being posted.
        if (("Dialog.Finish").equals(instruction.getFullName())) {
            // Dialog.Finish is discarded; it is only signalled when the matching ASR final result was empty
            SLogger.i(TAG, "forwardInstruction: discard " + instruction);
            if (!isOfflineInstruction(instruction) && mSpeechController.getRequestState(dialogId).getFlag(OnlineAsrFinalIsEmpty)) {
                mSpeechController.getRequestState(dialogId).setFlag(NlpIsOffline, false);

                mSpeechController.onSignal(dialogId, "Dialog.Finish", instruction);
            }
            if (isOfflineInstruction(instruction) && mSpeechController.getRequestState(dialogId).getFlag(OfflineAsrFinalIsEmpty)) {
                mSpeechController.getRequestState(dialogId).setFlag(NlpIsOffline, true);

                mSpeechController.onSignal(dialogId, "Dialog.Finish", instruction);
            }
            SLogger.d(TAG, "cancel timer: " + dialogId + DIALOG_TIMER);
            mTimer.cancelTimer(dialogId + DIALOG_TIMER);
            return;
        }

        // Any of these four counts as an answer or a terminal error, so the NLP timeout for this
        // dialog is cancelled.
        if ("SpeechSynthesizer.Speak".equals(instruction.getFullName()) || "Nlp.StartAnswer".equals(instruction.getFullName())
                    || "System.Exception".equals(instruction.getFullName()) || "System.Abort".equals(instruction.getFullName())) {
            SLogger.d(TAG, "cancel timer: " + dialogId + DIALOG_TIMER);
            mTimer.cancelTimer(dialogId + DIALOG_TIMER);
        }

        // A Speak carrying a URL is signalled as Custom.UrlSpeak, and one without a URL as
        // Custom.StreamSpeak.
        if ("SpeechSynthesizer.Speak".equals(instruction.getFullName())) {
            com.xiaomi.common.Optional<String> url = ((SpeechSynthesizer.Speak) instruction.getPayload()).getUrl();
            if (url.isPresent()) {
                mBackendHandler.post(() -> mSpeechController.onSignal(dialogId, "Custom.UrlSpeak", instruction));
            } else {
                mBackendHandler.post(() -> mSpeechController.onSignal(dialogId, "Custom.StreamSpeak", instruction));
            }
        }

        SLogger.i(TAG, "forwardInstruction: dispatch " + SLogger.getInstructionStr(instruction));
        mBackendHandler.post(() -> mSpeechController.dispatchInstruction(wrapper));
        if ("System.Exception".equals(instruction.getFullName())) {
            mBackendHandler.post(() -> mSpeechController.onSignal(dialogId, "Custom.Exception", instruction));
        }
    }

    //在线TTS数据和离线TTS数据都属于Response，需要分别处理
    public void processOnlineResult(Response res) {
        // Illegal ids are handled as in processAsrInstruction, but the cached entry is always
        // marked online (false).
        if (mSpeechController.isIllegalSilent(res.dialogId)) {
            if (mSpeechController.isSubRequest(res.dialogId)) {
                mSpeechController.addSubCacheInstruction(res, false);
            } else {
                SLogger.i(TAG, "processOnlineResult: drop online result=" + res + " ,illegal id=" + res.dialogId);
            }
            return;
        }
        if (isOfflineRequestOnly(res.dialogId)) return; // 纯离线请求只处理离线返回数据，丢弃服务端返回

        // OnlyUseOnline skips tracking and arbitration: instructions and TTS bytes are forwarded
        // as they are, and any other response type is ignored.
        boolean useOnlineDirect = mSpeechController.getRequestState(res.dialogId).getFlag(OnlyUseOnline);
        if (useOnlineDirect) {
            if (Response.Type.InstructionWrapper.equals(res.type)) {
                forwardInstruction(res.instructionWrapper);
            } else if (Response.Type.Tts.equals(res.type)) {
                forwardTts(res.dialogId, res.data);
            }
            return;
        }

        if (Response.Type.InstructionWrapper.equals(res.type)) {
            final Instruction instruction = res.instructionWrapper.getInstruction();
            String dialogId = getOrDefault(instruction.getDialogId(), "");
            TrackManager trackManager = mSpeechController.getTrackManager();
            // Tracking only: a final ASR result records the instruction, the final timestamp and
            // the text; a partial records the first-partial timestamp and, when it has text, the
            // first-text timestamp; any other instruction is recorded as a string.
            if (trackManager != null) {
                if ("SpeechRecognizer.RecognizeResult".equals(instruction.getFullName())) {
                    if (((SpeechRecognizer.RecognizeResult) instruction.getPayload()).isFinal()) {
                        trackManager.trackOnlineInstruction(dialogId, instruction.toString());
                        trackManager.trackAsrFinalTimestamp(dialogId, false);
                        trackManager.trackAsrFinal(dialogId, false, getAsrText(instruction));
                    } else {
                        trackManager.trackAsrFirstPartialTimestamp(dialogId, false);
                        if (!TextUtils.isEmpty(getAsrText(instruction))) {
                            trackManager.trackAsrFirstTextTimestamp(dialogId, false);
                        }
                    }
                } else {
                    trackManager.trackOnlineInstruction(dialogId, instruction.toString());
                }
            }
            if ("Nlp.StartAnswer".equals(instruction.getFullName())) {
                Optional.ofNullable(mSpeechController.getTrackManager()).ifPresent(mgr -> {
                    mgr.trackNlpStartAnswerTimeStamp(dialogId, false);
                });
                // Once online NLP has started answering, notifyWeakNet must not start another
                // online NLP request for this dialog.
                mSpeechController.getRequestState(dialogId).setFlag(DisableWeakNetNlpRequest, true);
            }

            if ("Nlp.FinishAnswer".equals(instruction.getFullName())) {
                Optional.ofNullable(mSpeechController.getTrackManager()).ifPresent(mgr -> {
                    mgr.trackNlpFinishAnswerTimeStamp(dialogId, false);
                });
            }

            if ("Dialog.Finish".equals(instruction.getFullName())) {
                Optional.ofNullable(mSpeechController.getTrackManager()).ifPresent(mgr -> {
                    mgr.trackDialogFinishTimeStamp(dialogId, false);
                });
            }
            if ("SpeechSynthesizer.Speak".equals(instruction.getFullName())) {
                Optional.ofNullable(mSpeechController.getTrackManager()).ifPresent(mgr -> {
                    mgr.trackNlpSpeechSynthesizerSpeakTimeStamp(dialogId, false);
                });
            }
            // ASR-type instructions re-enter processAsrInstruction as online after the tracking
            // above; everything else goes to the arbitrator.
            if ("SpeechRecognizer.RecognizeResult".equals(instruction.getFullName())
                    || "SpeechRecognizer.StopCapture".equals(instruction.getFullName())
                    || "System.TruncationNotification".equals(instruction.getFullName())) {
                processAsrInstruction(res.instructionWrapper, true);
            } else {
                if ("SpeechSynthesizer.Speak".equals(instruction.getFullName())) {
                    boolean withOnlineTts = mSpeechController.getRequestState(dialogId).getFlag(RequestState.Flags.WithOnlineTts);
                    SpeechSynthesizer.Speak speak = (SpeechSynthesizer.Speak) instruction.getPayload();
                    // When WithOnlineTts is unset and there is no URL, the Speak payload is
                    // changed in place to 16000 Hz PCM. The wrapper is then rebuilt so its string
                    // form matches, and the response carries the new wrapper into the arbitrator.
                    if (!withOnlineTts && !speak.getUrl().isPresent()) {
                        speak.setCodec(Common.TTSCodec.PCM);
                        speak.setSampleRate(16000);
                        res.instructionWrapper = new InstructionWrapper(instruction, instruction.toString());
                    }
                    mArbitrator.processOnlineNlpTts(dialogId, res);
                } else {
                    mArbitrator.processOnlineNlpTts(dialogId, res);
                }
            }
        } else {
            byte[] data = res.data;
            String dialogId = res.dialogId;
            // Binary TTS data is checked again with isIllegal here, after the isIllegalSilent
            // check at the top of the method has passed.
            if (mSpeechController.isIllegal(dialogId)) {
                SLogger.i(TAG, "processOnlineResult: drop binary data, size=" + data.length + " ,illegal id=" + dialogId);
                return;
            }
            mArbitrator.processOnlineNlpTts(dialogId, res);
        }
    }

    /**
     * The arbitrator is reset only for parallel NLP and parallel TTS requests, but the dialog
     * timeout is re-armed for every request type.
     */
    public void resetArbitrator(String dialogId) {
        RequestType requestType = mSpeechController.getRequestState(dialogId).getRequestType();
        if (RequestType.ParallelNlpRequest.equals(requestType)
                    || RequestType.ParallelTtsRequest.equals(requestType)) {
            mArbitrator.resetState(dialogId);
        }
        setDialogTimer(dialogId);
    }

    public void processEdgeNlpInstruction(SpeechNlpResult nlpResult) {
        String dialogId = nlpResult.getDialogId();
        List<Instruction<?>> answer = nlpResult.getInstructions();
        SLogger.d(TAG, "processEdgeNlpInstruction: empty -> " + answer.isEmpty());
        // Debug tracking of the offline answer happens before the id check, so it is recorded even
        // for results that are later dropped.
        final TrackManager trackManager = mSpeechController.getTrackManager();
        if (trackManager != null) {
            trackManager.trackDebugInfo(dialogId, "offline_instructions", answer);
        }

        if (mSpeechController.isIllegalSilent(dialogId)) {
            // A non-sub-request with an illegal id is dropped; a sub-request's result is cached
            // with offline flag true for flushCacheInstruction.
            if (!mSpeechController.isSubRequest(dialogId)) {
                SLogger.e(TAG, "processEdgeNlpInstruction: drop item illegal id: " + dialogId);
                return;
            }
            mSpeechController.addSubCacheInstruction(new Response(nlpResult), true);
            SLogger.d(TAG, "processEdgeNlpInstruction: cache offline nlp instruction");
        }

        boolean offlineOnlyReq = isOfflineRequestOnly(dialogId);
        RequestState requestState = mSpeechController.getRequestState(dialogId);
        // If offline NLP finishes on a parallel ASR request before any online partial ASR has
        // arrived, the network is treated as weak, which may start online NLP from the saved ASR
        // final.
        if (!requestState.getFlag(OnlineFirstAsrPartial)
                    && RequestType.ParallelAsrRequest.equals(requestState.getRequestType())) {
            SLogger.i(TAG, "offline nlp weaknet detect: set weak net ");
            mSpeechController.getBackendProcessor().notifyWeakNet(dialogId);
        }

        if (!offlineOnlyReq) {
            mArbitrator.processOfflineNlpResult(nlpResult);
            return;
        }

        // Offline-only path: all timers are cancelled because the answer is here. An empty answer
        // reports error 40010007 and a Custom.Exception signal, addressed in duplex mode to the
        // main request's dialog id while the payload pair still names this dialog. Otherwise each
        // instruction is forwarded in list order.
        mTimer.cancelAllTimer();
        SLogger.d(TAG, "processEdgeNlpInstruction: offline only request, " + dialogId);
        if (answer.isEmpty()) {
            mSpeechController.dispatchError(40010007, "network not available - " + nlpResult.getErrMsg(), dialogId);
            String messageId = mSpeechController.isDuplexMode() ? mSpeechController.getMainRequest().getDialogID(): dialogId;
            mSpeechController.onSignal(messageId, "Custom.Exception", new Pair<>(dialogId, "network not available"));
            if (trackManager != null) {
                trackManager.trackFinalResult(dialogId, "fail", "reason_nlp_null");
            }
        } else {
            answer.forEach(i -> {
                forwardInstruction(new InstructionWrapper(i, i.toString()));
            });
        }

    }

    public void processOfflineTts(Response res) {
        String dialogId = res.dialogId;
        if (mSpeechController.isIllegalSilent(dialogId)) {
            if (mSpeechController.isSubRequest(dialogId)) {
                mSpeechController.addSubCacheInstruction(res, true);
                SLogger.d(TAG, "processOfflineTts: cache offline tts");
            } else {
                SLogger.i(TAG, "processOfflineTts: drop item illegal id: " + dialogId);
            }
            return;
        }

        if (!isOfflineRequestOnly(dialogId)) {
            //在线or并发开启的情况
            mArbitrator.processOfflineTts(dialogId, res);
        } else {
            //纯离线情况，直接丢给前端
            if (Response.Type.InstructionWrapper.equals(res.type)) {
                // As in forwardInstruction, the Speak signal is posted before the dispatch so the
                // controller receives it first; unlike forwardInstruction, no timer is cancelled
                // here.
                Instruction instruction = res.instructionWrapper.getInstruction();
                if ("SpeechSynthesizer.Speak".equals(instruction.getFullName())) {
                    com.xiaomi.common.Optional<String> url = ((SpeechSynthesizer.Speak) instruction.getPayload()).getUrl();
                    if (url.isPresent()) {
                        mBackendHandler.post(() -> mSpeechController.onSignal(dialogId, "Custom.UrlSpeak", instruction));
                    } else {
                        mBackendHandler.post(() -> mSpeechController.onSignal(dialogId, "Custom.StreamSpeak", instruction));
                    }
                }
                mBackendHandler.post(() -> mSpeechController.dispatchInstruction(res.instructionWrapper));
            } else {
                mBackendHandler.post(() -> mSpeechController.dispatchTtsData(res.dialogId, res.data));
            }
        }
    }

    public void forwardTts(String dialogId, byte[] data) {
        // data must be non-null, since its length is logged before the dispatch is posted.
        SLogger.d(TAG, "forwardTts: handle data, length=" + data.length + ", " + dialogId);
        mBackendHandler.post(() -> mSpeechController.dispatchTtsData(dialogId, data));
    }

    public void notifyError(int errCode, String message, String dialogId) {
        // All timers are cancelled first, so no armed dialog timeout fires after this error. The
        // signal is routed like the timeout signal, but its payload always says network not
        // available, whatever errCode and message are.
        mTimer.cancelAllTimer();
        mSpeechController.dispatchError(errCode, message, dialogId);

        String messageId = mSpeechController.isDuplexMode() ? mSpeechController.getMainRequest().getDialogID() : dialogId;
        mSpeechController.onSignal(messageId, "Custom.Exception", new Pair<>(dialogId, "network not available"));
    }

    public void notifyWeakNet(String dialogId) {
        // Offline-only requests have no online side, so weak net is ignored for them.
        if (isOfflineRequestOnly(dialogId)) return;
        mSpeechController.getRequestState(dialogId).setFlag(WeakNet, true);
        mArbitrator.onWeakNetDetected(dialogId);
        trackWeakNet(dialogId);
        // At most one weak-net NLP request per dialog: the flag is set before startNlp, and
        // Nlp.StartAnswer sets it too. Nothing starts if the offline ASR final has not been saved
        // yet.
        if (!mSpeechController.getRequestState(dialogId).getFlag(DisableWeakNetNlpRequest)) {
            Instruction<SpeechRecognizer.RecognizeResult> asrFinal = mSpeechController.getRequestState(dialogId).getAsrFinal();
            if (asrFinal != null) {
                SLogger.i(TAG, "notifyWeakNet trigger online nlp request, dialogId=" + dialogId);
                mSpeechController.getRequestState(dialogId).setFlag(DisableWeakNetNlpRequest, true);
                mSpeechController.getFrontendProcessor().startNlp(asrFinal, true);
            }
        }
    }

    public void sendDialogFinish(String dialogId) {
        SLogger.i(TAG, "sendDialogFinish");
        // NlpIsOffline is set by forwardInstruction when it signals a Dialog.Finish after an empty
        // ASR final. Because forwardInstruction never dispatches an incoming Dialog.Finish, this
        // locally built one is what the controller receives from this class.
        boolean isNlpOffline = mSpeechController.getRequestState(dialogId).getFlag(NlpIsOffline);

        Instruction dialogFinish = buildInstruction(new Dialog.Finish());
        dialogFinish.setDialogId(dialogId);
        ((InstructionHeader) dialogFinish.getHeader()).setIsOffline(isNlpOffline);
        Optional.ofNullable(mSpeechController.getTrackManager()).ifPresent(mgr -> {
            mgr.trackDialogFinishTimeStamp(dialogId, true);
        });
        InstructionWrapper dialogFinishWrapper = new InstructionWrapper(dialogFinish, dialogFinish.toString());
        mBackendHandler.post(() -> mSpeechController.dispatchInstruction(dialogFinishWrapper));
    }

    private void setDialogTimer(String dialogId) {
        SLogger.d(TAG, "setDialogTimer: set timer for " + dialogId);
        // Cancels every timer, then arms one keyed by dialogId plus DIALOG_TIMER for
        // dialog.timeout ms (8000 by default). If it fires, error 50010007 and a Custom.Exception
        // are reported, and the request is tracked as failed with reason_nlp_timeout.
        mTimer.cancelAllTimer();
        int delayTime = mSpeechController.getSpeechConfig().getInt("dialog.timeout", 8000);
        mTimer.setTimer(dialogId + DIALOG_TIMER, delayTime, () -> {
            SLogger.d(TAG, "setDialogTimer: timeout: " + dialogId);
            mSpeechController.dispatchError(50010007, "nlp time out ", dialogId);
            String messageId = mSpeechController.isDuplexMode() ? mSpeechController.getMainRequest().getDialogID() : dialogId;
            mSpeechController.onSignal(messageId, "Custom.Exception", new Pair<>(dialogId, "nlp time out"));
            TrackManager trackManager = mSpeechController.getTrackManager();
            if (trackManager != null) {
                trackManager.trackFinalResult(dialogId, "fail", "reason_nlp_timeout");
            }
        });
    }

    private boolean isOfflineRequestOnly(String dialogId) {
        // Offline-only means the type is OfflineTts, OfflineNlp or OfflineAsr; the parallel types
        // are not offline-only and go through the arbitrator.
        RequestType requestType = mSpeechController.getRequestState(dialogId).getRequestType();
        return RequestType.OfflineTtsRequest.equals(requestType) || RequestType.OfflineNlpRequest.equals(requestType)
                || RequestType.OfflineAsrRequest.equals(requestType);
    }

    public void release() {
        // HandlerThread.quit stops the looper without running messages still queued, so dispatches
        // that were posted but have not yet run are dropped.
        mBackendHandlerThread.quit();
    }

    private void trackWeakNet(String dialogId) {
        TrackManager trackManager = mSpeechController.getTrackManager();
        // Tracking needs both a track manager and a context; without either, nothing is recorded.
        if (trackManager == null) return;
        Context context = mSpeechController.getContext();
        if (context == null) return;
        SLogger.d(TAG, "track weak net:" + dialogId);
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
        trackManager.trackSpeechPoint(dialogId, "network", TrackManager.getNetwork(networkAvailable, true));
    }

    public void onWeakNetStateDetected(String dialogId, String state) {
        // Only records tracking data; unlike notifyWeakNet, it sets no flag and does not touch the
        // arbitrator, and it uses the controller's offline-only check rather than this class's.
        if (mSpeechController.isOfflineRequestOnly(dialogId)) return;
        Optional.ofNullable(mSpeechController.getTrackManager()).ifPresent(mgr -> {
            mgr.trackWeakNetState(dialogId, state);
            mgr.trackSpeechPoint(dialogId, "network_v2", "network_weak");
        });
    }

    // Entry points used by the synthetic lambda classes
    public static void $r8$lambda$201vJUcmkHVDcemTqAXX5C6k3tU(String s, TrackManager manager) {
        manager.trackNlpSpeechSynthesizerSpeakTimeStamp(s, false);
    }

    /**
     * Called by BackendProcessor$$ExternalSyntheticLambda12 with selector 0, with the captured
     * string as dialog id.
     */
    public static void $r8$lambda$G6lf_pFWViuYK1ci8PttOe7zzaI(String s, TrackManager manager) {
        manager.trackNlpStartAnswerTimeStamp(s, false);
    }

    /**
     * Called by BackendProcessor$$ExternalSyntheticLambda13 with selector 0, with the captured
     * string as dialog id.
     */
    public static void $r8$lambda$MfMAJIyXzlHXudH1odesHpUGSJA(String s, TrackManager manager) {
        manager.trackNlpFinishAnswerTimeStamp(s, false);
    }

    /**
     * Used by BackendProcessor$$ExternalSyntheticLambda0 with selector 0; dispatches the
     * response's TTS bytes on whichever thread runs that Runnable.
     */
    public static void $r8$lambda$UK6dnbFmXTlsEURU6knK_BK4Gg0(BackendProcessor processor, Response response) {
        processor.mSpeechController.dispatchTtsData(response.dialogId, response.data);
    }

    /**
     * Used by BackendProcessor$$ExternalSyntheticLambda1 with selector 0; sends Custom.StreamSpeak
     * for the given dialog id and instruction.
     */
    public static void $r8$lambda$xS4jMYX6IE9iqmWWbGPYgkuI6IA(BackendProcessor processor, String s,
            Instruction instruction) {
        processor.mSpeechController.onSignal(s, "Custom.StreamSpeak", instruction);
    }
}
