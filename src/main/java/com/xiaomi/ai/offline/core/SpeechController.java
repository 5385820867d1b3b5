/*
 * Central singleton that routes offline speech requests between client engines, the frontend and
 * backend processors and a per-request state machine. A main state machine moves the current
 * request through ASR, NLP and TTS states. Entering a state starts the matching frontend stage.
 * Signals are instruction or event full names, or internal Custom.* names. While the main machine
 * sits in Duplex, a deque of sub-requests holds overlapping turns, each with its own smaller
 * machine: a new sub-request is queued and its recognition started as soon as the previous one
 * enters NLP, and only the head is treated as current. Dialog ids pick which request state,
 * machine and engine receive an instruction, error or speech chunk, and unknown ids fall to a
 * shared error request with no engine, so their data is dropped; initOffline must run before
 * events or audio are sent, since it creates the processors those calls use.
 */
package com.xiaomi.ai.offline.core;

import android.content.Context;
import android.util.Pair;

import com.xiaomi.ai.api.Dialog;
import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.SpeechRecognizer;
import com.xiaomi.ai.api.Sys;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.ContextPayload;
import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.core.InstructionWrapper;
import com.xiaomi.ai.offline.controller.AsrController;
import com.xiaomi.ai.offline.controller.CloudController;
import com.xiaomi.ai.offline.controller.NlpController;
import com.xiaomi.ai.offline.controller.TtsController;
import com.xiaomi.ai.offline.data.Response;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.offline.state.RequestState;
import com.xiaomi.ai.offline.state.SpeechState;
import com.xiaomi.ai.offline.state.StateMachine;
import com.xiaomi.ai.offline.track.TrackManager;
import com.xiaomi.ai.offline.utils.AsrFileUtils;
import com.xiaomi.ai.offline.utils.OptionUtil;
import com.xiaomi.ai.offline.utils.SpecUtils;
import com.xiaomi.ai.offline.utils.Timer;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Single instance obtained through getInstance; the constructor adds the main machine's rules
 * before wrapping it in the main RequestState, so the rules exist before any signal can arrive.
 */
public final class SpeechController {
    public static final String TAG = "SpeechController";
    /**
     * Lazily created in getInstance while holding the class lock.
     */
    private static SpeechController sInstance;
    /**
     * Fallback returned by getRequestState for any id that matches neither the main request nor a
     * queued duplex sub-request; its machine starts in Error with no rules added here and its
     * engine is null, so getEngine yields null and the dispatch methods drop data for such ids.
     */
    private static final RequestState emptyRequest = new RequestState("errorDialogId", "errorState", null,
            new StateMachine(RequestState.State.Error, "empty"));
    /**
     * Duplex sub-requests in arrival order: the head is the turn whose results are currently
     * accepted, the tail is the one whose recognition was started last. Every access in this class
     * locks the deque itself, since both state machine actions and public methods read and change
     * it.
     */
    private final Deque<RequestState> duplexRequests;
    private BackendProcessor mBackendProcessor;
    private final AsrController mAsrController;
    private final CloudController mCloudController;
    /**
     * Engine of the last request accepted by startNewRequest; sub-requests created in duplex mode
     * are bound to it.
     */
    private SpeechEngineImpl mCurrentEngine;
    private Context mContext;
    private EngineLoader mEngineLoader;
    private FrontendProcessor mFrontendProcessor;
    private final NlpController mNlpController;
    /**
     * Stored and returned as given; nothing in this class reads it.
     */
    private String mQueryOrigin;
    /**
     * Shared by all requests; startNewRequest, clearRequest and entering Duplex on an exit signal
     * each cancel all of its timers.
     */
    private final Timer mRequestTimer;
    /**
     * The main request; its dialog id is set in startNewRequest and reset to an empty string by
     * clearRequest, and it is checked first whenever an id is resolved.
     */
    private final RequestState mRequestState;
    private SpeechConfig mSpeechConfig;
    private final SpeechState mSpeechState;
    private final TtsController mTtsController;
    /**
     * Main machine, starting in Ready; being in its Duplex state is exactly what isDuplexMode
     * tests.
     */
    private final StateMachine<RequestState.State, String> mMachine;

    /**
     * Builds the machine for one duplex sub-request. It starts in Ready and is labelled with the
     * id's last five characters, so the id must have at least five. Its states mirror the main
     * ASR, NLP, NLP_TTS, StreamTTS and Finish path, but Custom.Exception leads to Finish instead
     * of Ready, there are no Custom.NewRequest rules, and only Finish returns to Ready, on
     * Dialog.Finish.
     */
    private StateMachine<RequestState.State, String> buildDuplexStateMachine(String id) {
        StateMachine<RequestState.State, String> machine = new StateMachine<>(RequestState.State.Ready, id.substring(id.length() - 5));
        // Fired once by startNewDuplexRequest right after the request is queued, with the full
        // dialog id as parameter.
        machine.addRule(RequestState.State.Ready, "Custom.DuplexContinue", RequestState.State.ASR);
        machine.addRule(RequestState.State.ASR, "Custom.AsrFinal", RequestState.State.NLP);
        machine.addRule(RequestState.State.ASR, "Dialog.Reject", RequestState.State.Finish);
        machine.addRule(RequestState.State.ASR, "Custom.Exception", RequestState.State.Finish);
        machine.addRule(RequestState.State.ASR, "System.Exception", RequestState.State.Finish);
        // An answer that starts during recognition takes the same route into NLP as a final ASR
        // result.
        machine.addRule(RequestState.State.ASR, "Nlp.StartAnswer", RequestState.State.NLP);
        machine.addRule(RequestState.State.NLP, "Nlp.FinishAnswer", RequestState.State.Finish);
        machine.addRule(RequestState.State.NLP, "Custom.NlpDisable", RequestState.State.Finish);
        machine.addRule(RequestState.State.NLP, "Custom.StreamSpeak", RequestState.State.NLP_TTS);
        machine.addRule(RequestState.State.NLP, "Custom.Exception", RequestState.State.Finish);
        machine.addRule(RequestState.State.NLP, "System.Exception", RequestState.State.Finish);
        machine.addRule(RequestState.State.NLP, "Dialog.Finish", RequestState.State.Finish);
        // If the answer ends while streamed speech is still playing, StreamTTS waits only for the
        // speech end; if the speech ends first, the request goes back to NLP to wait for the
        // answer end.
        machine.addRule(RequestState.State.NLP_TTS, "Nlp.FinishAnswer", RequestState.State.StreamTTS);
        machine.addRule(RequestState.State.NLP_TTS, "SpeechSynthesizer.FinishSpeakStream", RequestState.State.NLP);
        machine.addRule(RequestState.State.NLP_TTS, "Custom.Exception", RequestState.State.Finish);
        machine.addRule(RequestState.State.NLP_TTS, "System.Exception", RequestState.State.Finish);
        machine.addRule(RequestState.State.StreamTTS, "SpeechSynthesizer.FinishSpeakStream", RequestState.State.Finish);
        machine.addRule(RequestState.State.StreamTTS, "Custom.Exception", RequestState.State.Finish);
        machine.addRule(RequestState.State.StreamTTS, "Custom.Exception", RequestState.State.Finish);
        // Dialog.Finish is the only way back to Ready, and leaving Finish is what removes the
        // request from the deque.
        machine.addRule(RequestState.State.Finish, "Dialog.Finish", RequestState.State.Ready);
        // startDuplexAsr uses this parameter as the recognize event id, so recognition results
        // carry this sub-request's dialog id.
        machine.addEnterAction(RequestState.State.ASR, (from, signal, param) -> {
            if ("Custom.DuplexContinue".equals(signal)) {
                if (param instanceof String) {
                    startDuplexAsr((String) param);
                }
            }
        });
        machine.addEnterAction(RequestState.State.NLP, (from, signal, param) -> {
            // Only the hand-off from recognition starts NLP; coming back from NLP_TTS after a
            // speech stream ends must not start it again.
            if (from != RequestState.State.ASR) {
                return;
            }
            Instruction<?> instruction = getInstructionParam(param);
            if (instruction == null) {
                return;
            }
            // Starts NLP for this turn and at once queues the next sub-request, whose recognition
            // begins while this one is still answering; this is what makes duplex turns overlap.
            mFrontendProcessor.startNlp(instruction, false);
            startNewDuplexRequest();

        });
        machine.addEnterAction(RequestState.State.NLP_TTS, (from, signal, param) -> {
            Instruction<?> instruction = getInstructionParam(param);
            if (instruction == null) {
                return;
            }
            // Speaks the streamed speech instruction that triggered Custom.StreamSpeak.
            mFrontendProcessor.startTts(instruction);

        });
        // Any instruction that enters Finish, such as a final answer, a reject or an exception,
        // makes the backend send a dialog finish for its dialog id; an absent id becomes an empty
        // string.
        machine.addEnterAction(RequestState.State.Finish, (from, signal, param) -> {
            if (param instanceof Instruction) {
                String dialogId = OptionUtil.getOrDefault(((Instruction<?>) param).getDialogId(), "");
                mBackendProcessor.sendDialogFinish(dialogId);
            }
        });
        // Runs when Dialog.Finish takes the request back to Ready. It removes this request from
        // the head of the deque if it is there, then flushes the responses cached for the new
        // head, which addSubCacheInstruction collected while that request was not yet first.
        machine.addOutAction(RequestState.State.Finish, (from, signal, param) -> {
            if (param instanceof Instruction) {
                String dialogId = OptionUtil.getOrDefault(((Instruction<?>) param).getDialogId(), "");
                removeDialogID(dialogId);
                RequestState state = null;
                // Only the head lookup is done under the lock; the flush itself runs outside it.
                synchronized (duplexRequests) {
                    state = duplexRequests.peekFirst();
                }
                if (state != null) {
                    List<Pair<Response, Boolean>> cache = state.getCacheInst();
                    if (cache.size() > 0) {
                        mBackendProcessor.flushCacheInstruction(cache);
                    }
                }
            }
        });
        return machine;
    }

    /**
     * Adds the main machine's rules and actions. From Ready, the incoming signal decides the path:
     * recognition goes to ASR, an NLP request or offline NLP event to NLP, a synthesis request to
     * UrlTTS, other events to RelayOnline and a duplex start to Duplex. Every state other than
     * Ready returns to Ready on Custom.NewRequest and Custom.Exception, so a new request or a
     * failure can always reset the machine.
     */
    private void buildStateMachine() {
        mMachine.addRule(RequestState.State.Ready, "SpeechRecognizer.Recognize", RequestState.State.ASR);

        mMachine.addRule(RequestState.State.Ready, "Nlp.Request", RequestState.State.NLP);

        mMachine.addRule(RequestState.State.Ready, "SpeechSynthesizer.Synthesize", RequestState.State.UrlTTS);

        mMachine.addRule(RequestState.State.Ready, "Custom.OtherEvent", RequestState.State.RelayOnline);

        // Duplex is left only by a duplex finish, an exit from continuous dialog, a new request or
        // an exception; the turns themselves run in the sub-request machines.
        mMachine.addRule(RequestState.State.Ready, "SpeechRecognizer.DuplexRecognizeStarted", RequestState.State.Duplex);

        mMachine.addRule(RequestState.State.Ready, "Custom.OfflineNlpEvent", RequestState.State.NLP);

        mMachine.addRule(RequestState.State.Duplex, "SpeechRecognizer.DuplexRecognizeFinished", RequestState.State.Ready);

        mMachine.addRule(RequestState.State.Duplex, "Dialog.ExitContinuousDialog", RequestState.State.Ready);

        mMachine.addRule(RequestState.State.Duplex, "Custom.NewRequest", RequestState.State.Ready);

        mMachine.addRule(RequestState.State.Duplex, "Custom.Exception", RequestState.State.Ready);

        mMachine.addRule(RequestState.State.ASR, "Custom.AsrFinal", RequestState.State.NLP);

        mMachine.addRule(RequestState.State.ASR, "Nlp.StartAnswer", RequestState.State.NLP);

        // A rejected utterance ends the request. System.Exception in ASR, NLP or NLP_TTS also goes
        // to Finish, so a dialog finish is still sent, unlike Custom.Exception, which returns to
        // Ready directly.
        mMachine.addRule(RequestState.State.ASR, "Dialog.Reject", RequestState.State.Finish);

        mMachine.addRule(RequestState.State.ASR, "Custom.NewRequest", RequestState.State.Ready);

        mMachine.addRule(RequestState.State.ASR, "Custom.Exception", RequestState.State.Ready);

        mMachine.addRule(RequestState.State.ASR, "System.Exception", RequestState.State.Finish);

        mMachine.addRule(RequestState.State.NLP, "System.Exception", RequestState.State.Finish);

        mMachine.addRule(RequestState.State.NLP, "Nlp.FinishAnswer", RequestState.State.Finish);

        mMachine.addRule(RequestState.State.NLP, "Custom.NlpDisable", RequestState.State.Finish);

        mMachine.addRule(RequestState.State.NLP, "Custom.StreamSpeak", RequestState.State.NLP_TTS);

        mMachine.addRule(RequestState.State.NLP, "Custom.NewRequest", RequestState.State.Ready);

        mMachine.addRule(RequestState.State.NLP, "Custom.Exception", RequestState.State.Ready);

        mMachine.addRule(RequestState.State.NLP, "Dialog.Finish", RequestState.State.Finish);

        mMachine.addRule(RequestState.State.NLP_TTS, "System.Exception", RequestState.State.Finish);

        mMachine.addRule(RequestState.State.NLP_TTS, "Nlp.FinishAnswer", RequestState.State.StreamTTS);

        mMachine.addRule(RequestState.State.NLP_TTS, "SpeechSynthesizer.FinishSpeakStream", RequestState.State.NLP);

        mMachine.addRule(RequestState.State.NLP_TTS, "Custom.NewRequest", RequestState.State.Ready);

        mMachine.addRule(RequestState.State.NLP_TTS, "Custom.Exception", RequestState.State.Ready);

        mMachine.addRule(RequestState.State.UrlTTS, "Custom.NewRequest", RequestState.State.Ready);

        mMachine.addRule(RequestState.State.UrlTTS, "Custom.Exception", RequestState.State.Ready);

        // URL speech is done once its instruction arrives, while streamed speech must wait in
        // StreamTTS for FinishSpeakStream.
        mMachine.addRule(RequestState.State.UrlTTS, "Custom.UrlSpeak", RequestState.State.Finish);

        mMachine.addRule(RequestState.State.UrlTTS, "Custom.StreamSpeak", RequestState.State.StreamTTS);

        mMachine.addRule(RequestState.State.StreamTTS, "SpeechSynthesizer.FinishSpeakStream", RequestState.State.Finish);

        mMachine.addRule(RequestState.State.StreamTTS, "Custom.NewRequest", RequestState.State.Ready);

        mMachine.addRule(RequestState.State.StreamTTS, "Custom.Exception", RequestState.State.Ready);

        // An online relay becomes NLP handling when an answer starts, or returns to Ready directly
        // if the dialog finishes without one.
        mMachine.addRule(RequestState.State.RelayOnline, "Nlp.StartAnswer", RequestState.State.NLP);

        mMachine.addRule(RequestState.State.RelayOnline, "Dialog.Finish", RequestState.State.Ready);

        mMachine.addRule(RequestState.State.RelayOnline, "Custom.NewRequest", RequestState.State.Ready);

        mMachine.addRule(RequestState.State.RelayOnline, "Custom.Exception", RequestState.State.Ready);

        mMachine.addRule(RequestState.State.Finish, "Dialog.Finish", RequestState.State.Ready);

        mMachine.addRule(RequestState.State.Finish, "Custom.NewRequest", RequestState.State.Ready);

        mMachine.addRule(RequestState.State.Finish, "Custom.Exception", RequestState.State.Ready);

        // Entering Ready clears the main request only for three signals, each carrying the dialog
        // id in a different form; other routes into Ready, such as Dialog.Finish or
        // Custom.NewRequest, keep the id.
        mMachine.addEnterAction(RequestState.State.Ready, (from, signal, param) -> {
            if (signal.equals("Custom.Exception")) {
                // finishAsrRequest sends a Pair of dialog id and reason; other Custom.Exception
                // parameters are ignored here.
                if (param instanceof Pair) {
                    Pair pair = (Pair) param;
                    if ((pair.first instanceof String) && (pair.second instanceof String)) {
                        SLogger.w(TAG, "state reset to Ready because " + pair.second);
                        clearRequest((String) pair.first);
                    }
                }
            }
            if ((signal.equals("SpeechRecognizer.DuplexRecognizeFinished"))) {
                Pair<Event<?>, SpeechEngineImpl> pair = getEventParam(param);
                if (pair == null) {
                    return;
                }
                Event<?> event = pair.first;
                // clearRequest acts only if the finishing event's id equals the main dialog id.
                clearRequest(event.getId());
            }
            if (signal.equals("Dialog.ExitContinuousDialog")) {
                Instruction<?> instruction = getInstructionParam(param);
                if (instruction == null) {
                    return;
                }
                clearRequest(OptionUtil.getOrDefault(instruction.getDialogId(), ""));
            }
        });
        // Leaving Ready with an event and its engine as parameter makes that event's id the new
        // main dialog id; this happens on every route out of Ready, including into Duplex.
        mMachine.addOutAction(RequestState.State.Ready, (from, signal, param) -> {
            Pair<Event<?>, SpeechEngineImpl> pair = getEventParam(param);
            if (pair == null) {
                return;
            }
            Event<?> event = pair.first;
            startNewRequest(event.getId(), pair.second);
        });
        mMachine.addEnterAction(RequestState.State.ASR, (from, signal, param) -> {
            Pair<Event<?>, SpeechEngineImpl> pair = getEventParam(param);
            if (pair == null) {
                return;
            }
            // Recognition runs with the engine that sent the event.
            mFrontendProcessor.startAsr(pair.first, pair.second);

        });
        // Entering Duplex discards any stale sub-requests and queues the first one, whose own
        // machine then starts recognition.
        mMachine.addEnterAction(RequestState.State.Duplex, (from, signal, param) -> {
            // With the exit signal only the timers are cancelled, and no sub-request is queued.
            if ("Dialog.ExitContinuousDialog".equals(signal)) {
                mRequestTimer.cancelAllTimer();
                return;
            } else {
                synchronized (duplexRequests) {
                    duplexRequests.clear();
                }
                startNewDuplexRequest();
            }

        });
        mMachine.addEnterAction(RequestState.State.NLP, (from, signal, param) -> {
            // From ASR, a final local result starts NLP with that instruction, while an answer
            // that has already started stops local recognition instead. From Ready, the event
            // starts NLP directly; entries from RelayOnline or NLP_TTS start nothing.
            if (from == RequestState.State.ASR) {
                if ("Custom.AsrFinal".equals(signal)) {
                    Instruction<?> instruction = getInstructionParam(param);
                    if (instruction == null) {
                        return;
                    }
                    mFrontendProcessor.startNlp(instruction, false);
                }
                if ("Nlp.StartAnswer".equals(signal)) {
                    mAsrController.stopRequest();
                }
            }
            if (from == RequestState.State.Ready) {
                Pair<Event<?>, SpeechEngineImpl> pair = getEventParam(param);
                if (pair == null) {
                    return;
                }
                mFrontendProcessor.startNlp(pair.first, pair.second);
            }
        });
        mMachine.addEnterAction(RequestState.State.UrlTTS, (from, signal, param) -> {
            // Only a synthesis request coming straight from Ready starts URL speech.
            if (from == RequestState.State.Ready) {
                Pair<Event<?>, SpeechEngineImpl> pair = getEventParam(param);
                if (pair == null) {
                    return;
                }
                mFrontendProcessor.startTts(pair.first, pair.second);
            }
        });
        mMachine.addEnterAction(RequestState.State.NLP_TTS, (from, signal, param) -> {
            Instruction<?> instruction = getInstructionParam(param);
            if (instruction == null) {
                return;
            }
            mFrontendProcessor.startTts(instruction);
        });
        // As in the sub-request machines, entering Finish with an instruction asks the backend to
        // send a dialog finish; the main machine has no out action here, so nothing is removed or
        // flushed.
        mMachine.addEnterAction(RequestState.State.Finish, (from, signal, param) -> {
            if (param instanceof Instruction) {
                String dialogId = OptionUtil.getOrDefault(((Instruction<?>) param).getDialogId(), "");
                mBackendProcessor.sendDialogFinish(dialogId);
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SpeechController getInstance() {
        if (sInstance == null) {
            sInstance = new SpeechController();
        }
        return sInstance;
    }

    /**
     * The processors are created later, in initOffline; until then mFrontendProcessor and
     * mBackendProcessor are null.
     */
    private SpeechController() {
        this.mSpeechState = new SpeechState();
        this.mRequestTimer = new Timer();
        this.duplexRequests = new LinkedList<>();
        this.mEngineLoader = new EngineLoader();
        this.mAsrController = new AsrController();
        this.mTtsController = new TtsController();
        this.mNlpController = new NlpController();
        this.mCloudController = new CloudController();
        this.mMachine = new StateMachine<>(RequestState.State.Ready, "main");
        this.buildStateMachine();
        this.mRequestState = new RequestState(this.mMachine);
    }

    /**
     * Pops the head only when it carries this dialog id; a finished request that is not at the
     * head stays queued, so sub-requests leave strictly in arrival order.
     */
    private void removeDialogID(String dialogId) {
        RequestState state = null;
        synchronized (duplexRequests) {
            state = duplexRequests.peekFirst();
            if (state == null) {
                return;
            }
            if (state.getDialogID().equals(dialogId)) {
                duplexRequests.poll();
            }
        }
    }

    /**
     * Creates a sub-request bound to the current engine, appends it to the tail, then signals it
     * outside the lock so its ASR enter action starts recognition. Appending first matters:
     * getAsrDialogId returns the tail, so it already gives the new id when recognition begins.
     */
    private void startNewDuplexRequest() {
        String id = APIUtils.randomRequestId(false);
        String idSeq = id.substring(id.length() - 5);
        RequestState state = new RequestState(id, idSeq, this.getCurrentEngine(), this.buildDuplexStateMachine(id));
        synchronized (duplexRequests) {
            duplexRequests.add(state);
            SLogger.i(TAG, "startNewDuplexRequest: " + id + ", current sub size: " + duplexRequests.size());
        }
        // Logs fixed build identifiers at warning level each time a sub-request starts.
        SLogger.w(TAG, String.format(Locale.US, "versionName=%s, versionCode=%d, GIT_COMMIT=%s, spec version=%s",
                "1.19.31", 20230626, "40f8ceea", "0.0.642"));
        state.getMachine().onSignal("Custom.DuplexContinue", id);
    }

    /**
     * In duplex mode, queues the response together with its directive flag under every sub-request
     * whose dialog id matches; the queue is flushed when the preceding request leaves Finish and
     * this one is at the head. Outside duplex mode the response is dropped.
     */
    public void addSubCacheInstruction(Response data, boolean isDirective) {
        if (!isDuplexMode()) {
            return;
        }
        synchronized (duplexRequests) {
            for (RequestState item : duplexRequests) {
                if (item.getDialogID().equals(data.dialogId)) {
                    item.getCacheInst().add(new Pair<>(data, isDirective));
                }
            }
        }
    }

    /**
     * Acts only for the main dialog id; a stale or sub-request id is logged and ignored. Resetting
     * the id to an empty string and clearing the deque means getEngine no longer finds the old id,
     * so late data for it is dropped, and all sub-requests lose their cached responses.
     */
    public void clearRequest(String dialogId) {
        if (!mRequestState.getDialogID().equals(dialogId)){
            SLogger.i(TAG, "clearRequest: ignore id: " + dialogId);
            return;
        }
        mRequestState.setDialogId("", null);
        mRequestTimer.cancelAllTimer();
        synchronized (duplexRequests) {
            duplexRequests.clear();
        }
    }

    /**
     * Errors for ids without an engine are dropped. In duplex mode the engine first receives an
     * offline ExitContinuousDialog for the id; it goes straight to the engine rather than through
     * dispatchInstruction, so no state machine sees it.
     */
    public void dispatchError(int errorCode, String message, String dialogId) {
        SpeechEngineImpl engine = this.getEngine(dialogId);
        if (engine == null) {
            SLogger.i(TAG, "dispatchTtsData: ignore error because null engine " + dialogId);
            return;
        }
        if (this.isDuplexMode()) {
            Instruction<Dialog.ExitContinuousDialog> directive = APIUtils.buildInstruction(new Dialog.ExitContinuousDialog());
            directive.setDialogId(dialogId);
            directive.getHeader().setIsOffline(true);
            engine.responseInstruction(new InstructionWrapper(directive, directive.toString()));
        }
        TrackManager trackManager = this.getTrackManager();
        if (trackManager != null) {
            trackManager.trackErrorEvent(dialogId, errorCode, message);
        }
        SLogger.d(TAG, "dispatchErrorMsg: code=" + errorCode + ", errorMsg=" + message);
        engine.responseError(errorCode, message);
    }

    /**
     * Routes an instruction to the request its dialog id names; instructions with no id, or whose
     * id has no engine, are dropped. The request's machine gets the signal before the engine gets
     * the instruction, so state actions such as starting NLP or sending a dialog finish run first.
     */
    public void dispatchInstruction(InstructionWrapper data) {
        Instruction<?> instruction = data.getInstruction();
        if (instruction == null) {
            return;
        }
        if (instruction.getDialogId().isPresent() == false) {
            SLogger.i(TAG, "dispatchInstruction: ignore instruction because null dialog id " + instruction.getFullName());
            return;
        }
        String dialogId = instruction.getDialogId().get();
        SpeechEngineImpl engine = getEngine(dialogId);
        if (engine == null) {
            SLogger.i(TAG, "dispatchInstruction: ignore instruction because null engine " + instruction);
            return;
        }
        // Records on the request whether the final NLP answer is an offline instruction.
        if ("Nlp.FinishAnswer".equals(instruction.getFullName())) {
            boolean isOfflineNlp = SpecUtils.isOfflineInstruction(instruction);
            getRequestState(dialogId).setFlag(RequestState.Flags.NlpIsOffline, isOfflineNlp);
        }
        // In duplex mode every instruction is tagged with the main dialog id as its transaction
        // id, tying all sub-request turns to the main request's id.
        if (isDuplexMode()) {
            instruction.getHeader().setTransactionId(mRequestState.getDialogID());
        }
        engine.getTrackManager().trackInstruction(instruction);
        getRequestState(dialogId).getMachine().onSignal(instruction.getFullName(), instruction);
        engine.responseInstruction(data);
        // Recorded audio for the dialog is deleted on Dialog.Finish unless the request is flagged
        // WeakNet, which startNewRequest copies from the engine's mock weak-net setting.
        if ("Dialog.Finish".equals(instruction.getFullName())
                && !getRequestState(dialogId).getFlag(RequestState.Flags.WeakNet)) {
            AsrFileUtils.deleteAudioByDialogId(getContext(), dialogId);
        }
    }

    /**
     * Forwards a synthesized audio chunk to the engine that owns the dialog; chunks for unknown
     * ids are dropped after logging. data must not be null, since its length is logged before the
     * engine check.
     */
    public void dispatchTtsData(String dialogId, byte[] data) {
        SpeechEngineImpl engine = this.getEngine(dialogId);
        SLogger.d(TAG, "dispatchTtsData: length=" + data.length + ", " + "requestId=" + dialogId);
        if (engine == null) {
            SLogger.i(TAG, "dispatchTtsData: ignore tts because null engine " + dialogId);
            return;
        }
        SLogger.d(TAG, "dispatchTtsData: processTts recv first binary data");
        engine.getTrackManager().trackFirstSpeechTimestamp(dialogId, "speech_send_tts_first_audio");
        engine.responseTtsData(data, dialogId);
    }

    /**
     * Ends a recognition turn with an error. It sends a truncation notification, a system
     * exception with the code, the message and HTTP status 0, and a final answer, each marked
     * offline and passed through dispatchInstruction in that order. It then stops local
     * recognition and sends Custom.Exception with a dialog id and reason pair. Example: with the
     * main machine in ASR, the exception can move it to Finish through the System.Exception rule;
     * the last signal then takes Finish or ASR to Ready, where clearRequest runs.
     */
    public void finishAsrRequest(String dialogId, int code, String errorMsg) {
        SLogger.d(TAG, "finishAsrRequest: " + dialogId);
        Instruction<Sys.TruncationNotification> truncationNotificationInst = APIUtils.buildInstruction(new Sys.TruncationNotification());
        truncationNotificationInst.setDialogId(dialogId);
        truncationNotificationInst.getHeader().setIsOffline(true);
        this.dispatchInstruction(new InstructionWrapper(truncationNotificationInst, truncationNotificationInst.toString()));
        Sys.Exception exception = new Sys.Exception();
        exception.setCode(code);
        exception.setHttpStatusCode(0);
        exception.setMessage(errorMsg);
        Instruction<Sys.Exception> systemExceptionInst = APIUtils.buildInstruction(exception);
        systemExceptionInst.getHeader().setIsOffline(true);
        systemExceptionInst.setDialogId(dialogId);
        this.dispatchInstruction(new InstructionWrapper(systemExceptionInst, systemExceptionInst.toString()));
        Instruction<Nlp.FinishAnswer> finishAnswerInst = APIUtils.buildInstruction(new Nlp.FinishAnswer());
        finishAnswerInst.setDialogId(dialogId);
        finishAnswerInst.getHeader().setIsOffline(true);
        this.dispatchInstruction(new InstructionWrapper(finishAnswerInst, finishAnswerInst.toString()));
        mAsrController.stopRequest();
        this.onSignal(dialogId, "Custom.Exception", new Pair<>(dialogId, "finish asr request"));
    }

    /**
     * In duplex mode with queued sub-requests this is the tail, the turn whose recognition started
     * last; otherwise it is the main dialog id.
     */
    public String getAsrDialogId() {
        RequestState state = null;
        synchronized (duplexRequests) {
            state = duplexRequests.peekLast();
        }
        if (isDuplexMode() && state != null) {
            return state.getDialogID();
        }
        return mRequestState.getDialogID();
    }

    /**
     * Returns the id queued just before the given one. Example: with the deque A, B, C, asking for
     * C gives B and asking for A gives null; an id not in the deque gives C, the last id walked.
     * Returns null outside duplex mode or for a null id.
     */
    public String getDuplexLastDialogId(String dialogId) {
        if (dialogId == null) {
            return null;
        }
        if (!isDuplexMode()) {
            return null;
        }
        String lastDialogId = null;
        synchronized (duplexRequests) {
            for (RequestState item : duplexRequests) {
                String currentId = item.getDialogID();
                if (dialogId.equals(currentId)) {
                    break;
                }
                lastDialogId = currentId;
            }
        }
        return lastDialogId;
    }

    /**
     * Unpacks the event and engine pair that event-driven transitions carry as parameter; any
     * other shape gives null, which the actions treat as nothing to do.
     */
    public Pair<Event<?>, SpeechEngineImpl> getEventParam(Object param) {
        if (!(param instanceof Pair)) {
            return null;
        }
        Pair<Object, Object> pairParam = (Pair<Object, Object>) param;
        if (!(pairParam.first instanceof Event)) {
            return null;
        }
        if (!(pairParam.second instanceof SpeechEngineImpl)) {
            return null;
        }
        Event<?> event = (Event<?>) pairParam.first;
        SpeechEngineImpl engine = (SpeechEngineImpl) pairParam.second;
        return new Pair<Event<?>, SpeechEngineImpl>(event, engine);
    }

    /**
     * Returns null for anything that is not an instruction, including null.
     */
    public Instruction<?> getInstructionParam(Object param) {
        if (!(param instanceof Instruction)) {
            return null;
        }
        return (Instruction<?>) param;
    }

    /**
     * The main request is checked first, so an id that matches it never reaches the deque.
     * Sub-requests are searched only in duplex mode, and unmatched ids get the shared emptyRequest
     * rather than null.
     */
    public RequestState getRequestState(String id) {
        if (mRequestState.getDialogID().equals(id)) {
            return mRequestState;
        }
        if (isDuplexMode()) {
            synchronized (duplexRequests) {
                for (RequestState item : duplexRequests) {
                    if (item.getDialogID().equals(id)) {
                        return item;
                    }
                }
            }
        }
        return emptyRequest;
    }

    /**
     * Uses the main request's engine; returns null when that engine is not set.
     */
    public com.xiaomi.ai.api.common.Context<ContextPayload> getSessionContext(boolean notDelayedTTS) {
        SpeechEngineImpl engine = this.getEngine(getMainRequest().getDialogID());
        if (engine == null) {
            return null;
        }
        return engine.getEngineSession().getSessionContext(notDelayedTTS);
    }

    /**
     * Unknown ids report the state of emptyRequest's machine, which starts in Error.
     */
    public RequestState.State getState(String dialogId) {
        RequestState.State state = this.getRequestState(dialogId).getMachine().getCurrentState();
        SLogger.i(TAG, "getState " + state + " id: " + dialogId);
        return state;
    }

    /**
     * Always taken from the main request's engine, even when a sub-request is active; null when
     * that engine is not set.
     */
    public TrackManager getTrackManager() {
        if (this.mRequestState.getEngine() == null) {
            SLogger.i(TAG, "getTrackManager: engine is null");
            return null;
        }
        return this.mRequestState.getEngine().getTrackManager();
    }

    /**
     * Processors are created only on the first call and keep their reference to this controller;
     * later calls replace the context and config and run the NLP and loader setup again.
     */
    public void initOffline(Context context, SpeechConfig supportOfflineLoader) {
        SLogger.init(context, supportOfflineLoader);
        SLogger.i(TAG, "initOffline");
        this.mContext = context;
        this.mSpeechConfig = supportOfflineLoader;
        if (this.mFrontendProcessor == null) {
            this.mFrontendProcessor = new FrontendProcessor(this);
        }
        if (this.mBackendProcessor == null) {
            this.mBackendProcessor = new BackendProcessor(this);
        }
        this.mNlpController.setContext(context);
        this.mEngineLoader.init(context);
    }

    /**
     * Returns true when the id is not the one currently accepted: in duplex mode that is the head
     * sub-request, and an empty deque never matches; otherwise it is the main dialog id. Every
     * mismatch is logged.
     */
    public boolean isIllegal(String dialogId) {
        boolean result = false;
        if (isDuplexMode()) {
            RequestState state = null;
            synchronized (duplexRequests) {
                state = duplexRequests.peekFirst();
            }
            if (state == null) {
                SLogger.w(TAG, "isIllegal: true, empty sub duplex request");
                return true;
            }
            result = state.getDialogID().equals(dialogId);
            if (!result) {
                SLogger.w(TAG, "isIllegal: true, expect " + state.getDialogID() + " actual " + dialogId);
            }
        } else {
            result = mRequestState.getDialogID().equals(dialogId);
            if (!result) {
                SLogger.w(TAG, "isIllegal: true, expect " + mRequestState.getDialogID() + " actual " + dialogId);
            }
        }

        return !result;
    }

    /**
     * Same test as isIllegal, without logging.
     */
    public boolean isIllegalSilent(String id) {
        if (isDuplexMode()) {
            RequestState sub = null;
            synchronized (duplexRequests) {
                sub = duplexRequests.peekFirst();
            }
            if (sub == null) {
                return true;
            }
            return !sub.getDialogID().equals(id);
        }
        return !mRequestState.getDialogID().equals(id);
    }

    /**
     * True only for the three offline-only request types; unknown ids use emptyRequest's type.
     */
    public boolean isOfflineRequestOnly(String id) {
        RequestState requestState = getRequestState(id);
        RequestState.RequestType type = requestState.getRequestType();
        return RequestState.RequestType.OfflineTtsRequest.equals(type)
                || RequestState.RequestType.OfflineNlpRequest.equals(type)
                || RequestState.RequestType.OfflineAsrRequest.equals(type);
    }

    /**
     * A sub-request is any queued id other than the head; the head, unknown ids and every id
     * outside duplex mode give false.
     */
    public boolean isSubRequest(String id) {
        if (isDuplexMode()) {
            synchronized (duplexRequests) {
                RequestState main = duplexRequests.peekFirst();
                if (main == null) {
                    return false;
                }
                if (main.getDialogID().equals(id)) {
                    return false;
                }
                for (RequestState item : duplexRequests) {
                    if (item.getDialogID().equals(id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Locks SpeechEngineImpl.class, so it serializes with any other code holding that lock;
     * initialization is skipped once SpeechEngineImpl.mInitialized is set, which this method does
     * not set itself.
     */
    public void preloadOffline(Context context, SpeechConfig supportOfflineLoader) {
        synchronized (SpeechEngineImpl.class) {
            if (!SpeechEngineImpl.mInitialized) {
                initOffline(context, supportOfflineLoader);
            }
        }
    }

    /**
     * Synchronized together with sendEvent, so audio and events reach the frontend one call at a
     * time; mFrontendProcessor stays null until initOffline has run.
     */
    public synchronized void sendData(byte[] data, SpeechEngineImpl engine) {
        mFrontendProcessor.sendFrontendData(data, engine);
    }

    /**
     * Each event is tracked on the sending engine before the frontend handles it.
     */
    public synchronized void sendEvent(Event<?> event, SpeechEngineImpl engine) {
        SLogger.i(TAG, "sendEvent: " + SLogger.getEventStr(event));
        engine.getTrackManager().trackEvent(event);
        mFrontendProcessor.sendFrontendEvent(event, engine);
    }

    /**
     * Builds the recognize event for a duplex turn with local VAD off and the given string as
     * header id; the sub-request machine passes the full dialog id, so results match the queued
     * request. If a tracker exists, the turn is marked as duplex and the main dialog id is
     * recorded as its transaction id.
     */
    public void startDuplexAsr(String idSeq) {
        SLogger.i(TAG, "startDuplexAsr: dialogId=" + idSeq);
        TrackManager trackManager = getTrackManager();
        if (trackManager != null) {
            trackManager.trackEvent(APIUtils.buildEvent(new SpeechRecognizer.Recognize(), null, idSeq));
            trackManager.trackSpeechPoint(idSeq, "duplex", "duplex_on");
            trackManager.trackSpeechPoint(idSeq, "transaction_id", mRequestState.getDialogID());
        }
        SpeechRecognizer.Recognize recognize = new SpeechRecognizer.Recognize();
        recognize.setIsUsingLocalVad(false);
        Event<SpeechRecognizer.Recognize> event = APIUtils.buildEvent(recognize);
        event.getHeader().setId(idSeq);
        mFrontendProcessor.startAsr(event, this.getCurrentEngine());
    }

    /**
     * Runs when the main machine leaves Ready with an event. A recognition still in ASR is ended
     * first with code 102, then all timers are cancelled. With a null engine it stops there and
     * the old dialog id stays; otherwise the engine becomes current and the main request takes the
     * new id, the engine and the engine's mock weak-net flag.
     */
    public void startNewRequest(String dialogId, SpeechEngineImpl engine) {
        if (getMainState() == RequestState.State.ASR) {
            String old = getCurrentDialogId();
            finishAsrRequest(old, 102, "interrupt by other request");
            SLogger.e(TAG, old + " interrupt by request " + dialogId);
        }
        this.mRequestTimer.cancelAllTimer();
        if (engine == null) {
            return;
        }
        SLogger.w(TAG, String.format(Locale.US, "startNewRequest: versionName=%s, versionCode=%d, engineId=%s, GIT_COMMIT=%s, spec version=%s",
                "1.19.31", 20230626, engine.getEngineId(), "40f8ceea", "0.0.642"));

        mCurrentEngine = engine;
        mRequestState.setDialogId(dialogId, engine);
        mRequestState.setFlag(RequestState.Flags.WeakNet, engine.isMockWeakNet());
        TrackManager trackManager = this.getTrackManager();
        if (trackManager != null) {
            trackManager.trackSpeechPoint(dialogId, "duplex", "duplex_off");
            trackManager.trackSpeechPoint(dialogId, "transaction_id", mRequestState.getDialogID());
        }
    }

    public AsrController getAsrController() {
        return this.mAsrController;
    }

    public BackendProcessor getBackendProcessor() {
        return this.mBackendProcessor;
    }

    public CloudController getCloudController() {
        return this.mCloudController;
    }

    public Context getContext() {
        return this.mContext;
    }

    public String getCurrentDialogId() {
        return this.mRequestState.getDialogID();
    }

    public SpeechEngineImpl getCurrentEngine() {
        return this.mCurrentEngine;
    }

    public SpeechEngineImpl getEngine(String dialogId) {
        RequestState state = getRequestState(dialogId);
        return state.getEngine();
    }

    public EngineLoader getEngineLoader() {
        return this.mEngineLoader;
    }

    public FrontendProcessor getFrontendProcessor() {
        return this.mFrontendProcessor;
    }

    public RequestState getMainRequest() {
        return mRequestState;
    }

    public RequestState.State getMainState() {
        return mMachine.getCurrentState();
    }

    public NlpController getNlpController() {
        return this.mNlpController;
    }

    public String getQueryOrigin() {
        return this.mQueryOrigin;
    }

    public Timer getRequestTimer() {
        return mRequestTimer;
    }

    public SpeechConfig getSpeechConfig() {
        return this.mSpeechConfig;
    }

    public SpeechState getSpeechState() {
        return this.mSpeechState;
    }

    public TtsController getTtsController() {
        return this.mTtsController;
    }

    /**
     * Duplex mode depends only on the main machine's current state and ends as soon as that
     * machine leaves Duplex.
     */
    public boolean isDuplexMode() {
        return mMachine.getCurrentState().equals(RequestState.State.Duplex);
    }

    /**
     * Unknown ids send the signal to emptyRequest's machine, which has no rules added here.
     */
    public void onSignal(String dialogId, String signal, Object param) {
        getRequestState(dialogId).getMachine().onSignal(signal, param);
    }

    /**
     * Releases only the engine loader; the controllers, the processors and the singleton itself
     * stay in place.
     */
    public void release() {
        mEngineLoader.release();
    }

    public void setQueryOrigin(String queryOrigin) {
        this.mQueryOrigin = queryOrigin;
    }

    /**
     * This and the tracking and load-state calls below only pass their arguments on to the engine
     * loader.
     */
    public void trackNlpPreloadTime(long startTime) {
        mEngineLoader.trackNlpPreloadTime(startTime);
    }

    public void trackStageCostTime(int stage, long costTime) {
        mEngineLoader.trackCostTime(stage, costTime);
    }

    public void updateLoadState(int stage, boolean success, String errorMsg) {
        mEngineLoader.onLoadResult(stage, success, errorMsg);
    }
}
