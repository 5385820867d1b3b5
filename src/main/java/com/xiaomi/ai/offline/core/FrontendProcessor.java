/*
 * Moves speech-engine events and audio from callers onto one background handler thread, then
 * splits each request between the offline controllers reached through SpeechController and the
 * engine's OnlineController. sendFrontendEvent and sendFrontendData only post work;
 * handleFrontendEvent applies the event's contexts, dispatches on the full name, and then signals
 * the main request's state machine. startAsr, startNlp and startTts choose a request type from
 * network availability, start the offline path, and start the online path when the network allows
 * it. Before NLP, context lists are built from the temp and global contexts and a session context
 * is appended. release stops the thread, so work posted afterwards never runs.
 */
package com.xiaomi.ai.offline.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.ai.api.Execution;
import com.xiaomi.ai.api.General;
import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.Settings;
import com.xiaomi.ai.api.SpeechRecognizer;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.offline.context.ContextProcessor;
import com.xiaomi.ai.offline.context.SpeechContext;
import com.xiaomi.ai.offline.controller.OnlineController;
import com.xiaomi.ai.offline.data.TtsTone;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.offline.state.RequestState;
import com.xiaomi.ai.offline.track.TrackManager;
import com.xiaomi.ai.offline.utils.OptionUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

public class FrontendProcessor {
    private static final String TAG = "FrontendProcessor";
    private final ContextProcessor mContextProcessor;
    /**
     * Handler bound to mFrontendHandlerThread's looper; handleFrontendEvent, handleFrontendData,
     * onWeakNetDetected and the deferred NLP and duplex ASR starts all run on it, one at a time,
     * in posting order.
     */
    private final Handler mFrontendHandler;
    private final HandlerThread mFrontendHandlerThread;
    private final SpeechController mSpeechController;

    public FrontendProcessor(SpeechController speechController) {
        this.mSpeechController = speechController;
        // The thread must be started before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that is not alive.
        this.mFrontendHandlerThread = new HandlerThread(TAG);
        this.mFrontendHandlerThread.start();
        this.mFrontendHandler = new Handler(this.mFrontendHandlerThread.getLooper());
        this.mContextProcessor = new ContextProcessor(this.mSpeechController);
    }

    /**
     * synchronized only guards the post itself; the event is handled later on the handler thread,
     * so this returns before any processing happens.
     */
    public synchronized void sendFrontendEvent(Event<?> event, final SpeechEngineImpl impl) {
        this.mFrontendHandler.post(() -> handleFrontendEvent(event, impl));
    }

    /**
     * applyContext runs first so that the temp context and ContextProcessor already hold this
     * event's contexts when any branch reads them; every event, including System.Ack and
     * unsupported ones, ends with a signal to the main request's machine.
     */
    private void handleFrontendEvent(Event<?> event, final SpeechEngineImpl impl) {
        String id = event.getId();
        applyContext(event, impl);
        switch (event.getFullName()) {
            case "General.UpdateGlobalContexts":
                impl.getEngineContext().getGlobalContext().updateContext(event);
                relayOnlineEvent(event, impl);
                break;
            case "Settings.GlobalConfig":
                Settings.GlobalConfig globalConfig = (Settings.GlobalConfig) event.getPayload();
                impl.getEngineContext().setAsrConfig(OptionUtil.getOrDefault(globalConfig.getAsr(), null));
                impl.getEngineContext().setTtsConfig(OptionUtil.getOrDefault(globalConfig.getTts(), null));
                // Client info is replaced only when the config carries it; otherwise the previous
                // value stays.
                if (globalConfig.getClientInfo().isPresent()) {
                    impl.getEngineContext().setClientInfo(globalConfig.getClientInfo().get());
                }
                relayOnlineEvent(event, impl);
                break;
            case "System.Ack":
                break;
            case "General.ContextUpdate":
                // While the request for this id is flagged WeakNet, context updates are not
                // forwarded to the online side.
                if (!this.mSpeechController.getRequestState(id).getFlag(RequestState.Flags.WeakNet)) {
                    impl.getOnlineController().postEvent(event);
                }
                break;
            case "SpeechRecognizer.Cancel":
                // Cancel stops the online request, drops the current dialog's request state, and
                // stops offline ASR.
                impl.getOnlineController().interrupt();
                this.mSpeechController.clearRequest(this.mSpeechController.getCurrentDialogId());
                this.mSpeechController.getAsrController().stopRequest();
                break;
            case "Nlp.Request":
            case "SpeechRecognizer.DuplexRecognizeStarted":
            case "SpeechSynthesizer.Synthesize":
            case "SpeechRecognizer.Recognize":
                // These four request-starting events notify the current dialog with
                // Custom.NewRequest, then check cloud data for the aivs.env value, which defaults
                // to 0 when unset.
                this.mSpeechController.onSignal(this.mSpeechController.getCurrentDialogId(), "Custom.NewRequest", new Pair(event, impl));
                this.mSpeechController.getCloudController().checkCloudData(impl.getOnlineController().getConfig().getInt("aivs.env", 0));
                break;
            case "SpeechRecognizer.RecognizeStreamFinished":
                // Null data with the final flag set marks the end of the audio stream for this
                // request id.
                this.mSpeechController.getAsrController().postData(null, id, true);
                break;
            case "SpeechRecognizer.DuplexRecognizeFinished":
                this.mSpeechController.getAsrController().stopRequest();
                break;
            case "Nlp.UploadDialogState":
                SLogger.i(TAG, "sendEvent: " + event.getFullName() + " only post to online");
                relayOnlineEvent(event, impl);
                break;
            case "SpeechRecognizer.RecognizeStreamStarted":
                break;
            default:
                // Handled offline only when the last session was offline and the NLP controller
                // supports this event name; in every other case the event is relayed online.
                if (impl.getEngineSession().lastIsOffline()
                        && this.mSpeechController.getNlpController().isSupportedEvent(event.getFullName())) {
                    processNlpEvent(event, impl);
                    break;
                }
                SLogger.i(TAG, "sendEvent: " + event.getFullName() + " is not supported, but relay to online");
                applyContext(event, impl);
                relayOnlineEvent(event, impl);
                break;
        }
        this.mSpeechController.getMainRequest().getMachine().onSignal(event.getFullName(), new Pair(event, impl));
    }

    /**
     * Sends Custom.NewRequest and then Custom.OfflineNlpEvent to the current dialog and marks the
     * request as OfflineNlpRequest. It then merges the temp contexts with the global context and
     * appends the offline session context. NLP handling is posted as a separate message, so it
     * runs only after handleFrontendEvent has finished, including its state-machine signal.
     */
    private void processNlpEvent(Event<?> event, SpeechEngineImpl impl) {
        this.mSpeechController.onSignal(this.mSpeechController.getCurrentDialogId(), "Custom.NewRequest", new Pair(event, impl));
        this.mSpeechController.onSignal(this.mSpeechController.getCurrentDialogId(), "Custom.OfflineNlpEvent", new Pair(event, impl));
        String id = event.getId();
        SLogger.i(TAG, "processNlpEvent: offline only request: " + event.getFullName() + ", " + id);
        this.mSpeechController.getRequestState(id).setRequestType(RequestState.RequestType.OfflineNlpRequest);
        SpeechContext globalContext = impl.getEngineContext().getGlobalContext();
        if (globalContext == null) {
            // By this point the signals and the request type have already been applied, so only
            // the NLP start is skipped.
            SLogger.i(TAG, "processNlpEvent: startNlp cancel because null global context");
            return;
        }
        List<Context> mergeContext = impl.getEngineContext().getTempContext().mergeContext(globalContext);
        updateSessionContext(mergeContext, true);
        SLogger.i(TAG, "processNlpEvent: useOffline");
        this.mFrontendHandler.post(() -> this.mSpeechController.getNlpController().handleEvent(event, id, mergeContext));
        trackNetwork(impl.isNetworkAvailable(), event.getId());
    }

    public synchronized void sendFrontendData(byte[] data, SpeechEngineImpl impl) {
        this.mFrontendHandler.post(() -> handleFrontendData(data, impl));
    }

    /**
     * Audio is dropped unless an ASR dialog id is set; otherwise the same bytes go to the online
     * controller and to offline ASR under that id, both as non-final chunks.
     */
    private void handleFrontendData(byte[] data, SpeechEngineImpl impl) {
        String currentId = this.mSpeechController.getAsrDialogId();
        if (TextUtils.isEmpty(currentId)) {
            SLogger.i(TAG, "sendFrontendData: currentId is empty, drop binary data\uff1a" + data.length);
            return;
        }
        impl.getOnlineController().postData(data, false);
        this.mSpeechController.getAsrController().postData(data, currentId, false);
    }

    /**
     * Runs only for SpeechRecognizer.Recognize. With network, the main request becomes
     * ParallelAsrRequest; without it, the request for the event id becomes OfflineAsrRequest.
     * Offline ASR always starts, and online ASR follows only when the network is available.
     */
    public void startAsr(Event<?> event, SpeechEngineImpl impl) {
        if (!"SpeechRecognizer.Recognize".equals(event.getFullName())) {
            SLogger.e(TAG, "startAsr: " + event.getFullName() + " is illegal");
            return;
        }
        boolean available = impl.isNetworkAvailable();
        if (available) {
            this.mSpeechController.getMainRequest().setRequestType(RequestState.RequestType.ParallelAsrRequest);
        } else {
            this.mSpeechController.getRequestState(event.getId()).setRequestType(RequestState.RequestType.OfflineAsrRequest);
        }
        SpeechRecognizer.Recognize report = (SpeechRecognizer.Recognize) event.getPayload();
        // The ASR config comes from the event payload first and falls back to the engine context's
        // stored config.
        Settings.AsrConfig asrConfig = OptionUtil.getOrDefault(report.getAsr(), null);
        if (asrConfig == null) {
            asrConfig = impl.getEngineContext().getAsrConfig();
        }
        // With no config at all, VAD counts as on.
        boolean isVad = asrConfig == null ? true : OptionUtil.getOrDefault(asrConfig.isVad(), true).booleanValue();
        // The flag passed on is the negation of the payload's isUsingLocalVad, which defaults to
        // !isVad. Example: payload omits the field and isVad is true, so the default is false and
        // the result is true; if the payload says true, the result is false.
        boolean isUsingLocalVad = !OptionUtil.getOrDefault(report.isUsingLocalVad(), Boolean.valueOf(!isVad)).booleanValue();
        String id = event.getId();
        this.mSpeechController.getAsrController().startRequest(id, isUsingLocalVad);
        SLogger.e(TAG, "startAsr: weakNet=" + this.mSpeechController.getRequestState(id).getFlag(RequestState.Flags.WeakNet));
        trackNetwork(available, id);
        if (available) {
            // In duplex mode the online start is posted to the handler thread; otherwise it runs
            // directly on the caller's thread.
            if (this.mSpeechController.isDuplexMode()) {
                this.mFrontendHandler.post(() -> impl.getOnlineController().startAsrRequest(id, OptionUtil.getOrDefault(report.getAsr(), null), OptionUtil.getOrDefault(report.getTts(), null)));
                return;
            }
            impl.getOnlineController().startAsrRequest(id, OptionUtil.getOrDefault(report.getAsr(), null), OptionUtil.getOrDefault(report.getTts(), null));
        }
    }

    public void startNlp(Event<?> event, SpeechEngineImpl impl) {
        String id = event.getId();
        if (!"Nlp.Request".equals(event.getFullName())) {
            return;
        }
        String query = ((Nlp.Request) event.getPayload()).getQuery();
        boolean available = impl.isNetworkAvailable();
        // requestOnline follows network availability below, so an online NLP request is always
        // made when the network is up.
        if (available) {
            this.mSpeechController.getMainRequest().setRequestType(RequestState.RequestType.ParallelNlpRequest);
        } else {
            this.mSpeechController.getRequestState(event.getId()).setRequestType(RequestState.RequestType.OfflineNlpRequest);
        }
        startNlp(query, id, available, false);
        trackNetwork(available, id);
    }

    public void startTts(Event<?> event, SpeechEngineImpl impl) {
        if ("SpeechSynthesizer.Synthesize".equals(event.getFullName())) {
            // WithOnlineTts is set even without network; startTts(Instruction) reads this flag to
            // skip its own offline synthesis.
            this.mSpeechController.getMainRequest().setFlag(RequestState.Flags.WithOnlineTts, true);
            boolean available = impl.isNetworkAvailable();
            if (available) {
                this.mSpeechController.getMainRequest().setRequestType(RequestState.RequestType.ParallelTtsRequest);
            } else {
                this.mSpeechController.getRequestState(event.getId()).setRequestType(RequestState.RequestType.OfflineTtsRequest);
            }
            SpeechSynthesizer.Synthesize report = (SpeechSynthesizer.Synthesize) event.getPayload();
            String text = report.getText();
            // Offline synthesis always starts under the event id; online synthesis starts only
            // when the network is available.
            this.mSpeechController.getTtsController().synthesize(text, event.getId(), null, impl);
            if (available) {
                // The online request gets a fresh random id, linked to the event id and text so
                // that online results can be matched to this request.
                String requestId = APIUtils.randomRequestId(false);
                OnlineController aiCore = impl.getOnlineController();
                aiCore.setOnlineTtsRequestId(requestId, event.getId(), text);
                TtsTone tone = getTtsTone(impl);
                // Vendor and speaker each fall back to the context-derived tone on their own.
                // Example: the payload's tts has only a speaker, so the vendor comes from
                // General.RequestState and the speaker comes from the payload.
                String vendor = report.getTts().isPresent() ? OptionUtil.getOrDefault(report.getTts().get().getVendor(), tone.getVendor()) : tone.getVendor();
                String speaker;
                if (report.getTts().isPresent()) {
                    speaker = OptionUtil.getOrDefault(report.getTts().get().getSpeaker(), tone.getSpeaker());
                } else {
                    speaker = tone.getSpeaker();
                }
                aiCore.synthesize(text, new TtsTone(vendor, speaker), requestId, null);
            }
            trackNetwork(available, event.getId());
        }
    }

    /**
     * Records no network point when there is no track manager; otherwise the label combines
     * availability with the dialog's WeakNet flag.
     */
    private void trackNetwork(boolean available, String dialogId) {
        TrackManager trackManager = this.mSpeechController.getTrackManager();
        if (trackManager != null) {
            trackManager.trackSpeechPoint(dialogId, "network", TrackManager.getNetwork(available, this.mSpeechController.getRequestState(dialogId).getFlag(RequestState.Flags.WeakNet)));
        }
    }

    public void startNlp(Instruction<?> instruction, boolean skipOffline) {
        if ("SpeechRecognizer.RecognizeResult".equals(instruction.getFullName())) {
            // Uses only the first recognition result; get(0) throws on an empty results list.
            String query = ((SpeechRecognizer.RecognizeResult) instruction.getPayload()).getResults().get(0).getText();
            String dialogId = OptionUtil.getOrDefault(instruction.getDialogId(), null);
            if (dialogId != null) {
                // requestOnline is false here, so online NLP follows only if the dialog is flagged
                // WeakNet.
                startNlp(query, dialogId, false, skipOffline);
            }
        }
    }

    /**
     * notMergeList holds the temp contexts alone, for online use, and mergeList adds the global
     * context, for offline use. An Execution.RequestControl that disables NLP ends the request
     * with Custom.NlpDisable. Offline NLP runs unless the query matches a skill or skipOffline is
     * set; online NLP runs on weak net or when requestOnline is set.
     */
    private void startNlp(String query, String dialogId, boolean requestOnline, boolean skipOffline) {
        SpeechEngineImpl impl = this.mSpeechController.getEngine(dialogId);
        if (impl == null) {
            SLogger.e(TAG, "startNlp: engine not found for dialog id " + dialogId);
            return;
        }
        List<Context> notMergeList = impl.getEngineContext().getTempContext().getContextList();
        SpeechContext globalContext = impl.getEngineContext().getGlobalContext();
        if (globalContext == null) {
            SLogger.i(TAG, "startNlp: cancel because null global context");
            return;
        }
        List<Context> mergeList = impl.getEngineContext().getTempContext().mergeContext(globalContext);
        if (disableNlp(mergeList)) {
            this.mSpeechController.onSignal(dialogId, "Custom.NlpDisable", null);
            return;
        }
        // Both lists get their session context: online for notMergeList, offline for mergeList.
        updateSessionContext(notMergeList, false);
        updateSessionContext(mergeList, true);
        AtomicBoolean isSkillData = new AtomicBoolean(false);
        // A missing engine or skills list leaves isSkillData false. Example: with skills ["a",
        // "b"], the query "b" sets it to true, so offline NLP is skipped.
        Optional.ofNullable(this.mSpeechController.getEngine(dialogId)).map(SpeechEngineImpl::getSkillsList)
                .ifPresent(skills -> checkSkillData(isSkillData, query, skills));
        boolean useOffline = !isSkillData.get();
        SLogger.i(TAG, "startNlp: useOffline: " + useOffline + " ,isSkillData: " + isSkillData);
        impl.getTrackManager().trackNlpContext(dialogId, "context_offline", mergeList);
        if (useOffline && !skipOffline) {
            startOfflineNLP(query, dialogId, mergeList);
        }
        boolean isWeakNet = this.mSpeechController.getRequestState(dialogId).getFlag(RequestState.Flags.WeakNet);
        if (isWeakNet || requestOnline) {
            SLogger.i(TAG, "startNlp: request for weak net, " + dialogId + ", forceRequestOnline=" + requestOnline + ", WeakNet=" + isWeakNet);
            if (isWeakNet) {
                // On weak net the online request is sent with an empty context list and
                // DisableWeakNetNlpRequest set on the dialog's state.
                notMergeList.clear();
                this.mSpeechController.getRequestState(dialogId).setFlag(RequestState.Flags.DisableWeakNetNlpRequest, true);
            }
            startOnlineNLP(query, dialogId, notMergeList, impl, requestOnline);
        }
    }

    // Marks the query as skill data when it equals one of the engine's skills.
    static void checkSkillData(AtomicBoolean isSkillData, String query, List<String> skills) {
        // Overwrites the flag instead of OR-ing it, so an empty skills list sets it to false.
        isSkillData.set(skills.stream().anyMatch(skill -> TextUtils.equals(query, skill)));
    }

    public void startTts(Instruction<?> instruction) {
        if ("SpeechSynthesizer.Speak".equals(instruction.getFullName())) {
            // A missing dialog id becomes the empty string, which is looked up like any other id.
            String dialogId = OptionUtil.getOrDefault(instruction.getDialogId(), "");
            String text = ((SpeechSynthesizer.Speak) instruction.getPayload()).getText();
            SpeechEngineImpl engine = this.mSpeechController.getEngine(dialogId);
            if (engine == null) {
                SLogger.i(TAG, "start tts error null engine");
                return;
            }
            SLogger.i(TAG, "startTts: text=" + text + ", dialogId=" + dialogId);
            boolean isOffline = OptionUtil.getOrDefault(instruction.getHeader().getIsOffline(), false).booleanValue();
            // Offline TTS runs when the request did not start online TTS through startTts(Event),
            // or when the instruction header marks it offline.
            if (!this.mSpeechController.getRequestState(dialogId).getFlag(RequestState.Flags.WithOnlineTts) || isOffline) {
                engine.getTrackManager().trackFirstSpeechTimestamp(dialogId, "speech_offline_tts_start");
                this.mSpeechController.getTtsController().synthesize(text, dialogId, (Instruction<SpeechSynthesizer.Speak>) instruction, engine);
                SLogger.i(TAG, "startTts: select-TTS: use offline tts");
            }
        }
    }

    private void applyContext(Event<?> event, SpeechEngineImpl impl) {
        impl.getEngineContext().getTempContext().updateContext(event);
        this.mContextProcessor.processContext(event.getContexts(), event.getId(), impl);
    }

    /**
     * Only the first Execution.RequestControl context is checked, and later ones are ignored; an
     * empty list, or a list with no such context, leaves NLP enabled.
     */
    private boolean disableNlp(List<Context> contexts) {
        for (Context context : contexts) {
            if ("Execution.RequestControl".equals(context.getFullName())) {
                return ((Execution.RequestControl) context.getPayload()).getDisabled().contains(Execution.RequestControlType.NLP);
            }
        }
        return false;
    }

    private void relayOnlineEvent(Event<?> event, SpeechEngineImpl impl) {
        impl.getOnlineController().relayOnline(event);
    }

    public void release() {
        // Quitting the looper discards messages that are still pending, so queued events and data
        // are not handled.
        this.mFrontendHandlerThread.quit();
    }

    public void detectWeakNet(OnlineController onlineController) {
        this.mFrontendHandler.post(() -> onWeakNetDetected(onlineController));
    }

    /**
     * Records whether the current dialog was in the ASR or the NLP stage when weak net was
     * detected, if a track manager exists; the online engine is restarted whatever the state.
     */
    private void onWeakNetDetected(OnlineController onlineController) {
        String dialogId = this.mSpeechController.getCurrentDialogId();
        TrackManager manager = this.mSpeechController.getTrackManager();
        if (this.mSpeechController.getState(dialogId).equals(RequestState.State.ASR)) {
            if (manager != null) {
                manager.trackSpeechPoint(dialogId, "detect_weak_net", "detect_weak_net_asr");
            }
        } else if (this.mSpeechController.getState(dialogId).equals(RequestState.State.NLP) && manager != null) {
            manager.trackSpeechPoint(dialogId, "detect_weak_net", "detect_weak_net_nlp");
        }
        onlineController.restartEngine();
    }

    /**
     * Posted so that the offline and online resolves run on the handler thread after the current
     * message, not inside startNlp's caller.
     */
    private void startOfflineNLP(String query, String dialogId, List<Context> appContexts) {
        this.mFrontendHandler.post(() -> this.mSpeechController.getNlpController().resolve(query, dialogId, appContexts));
    }

    private void startOnlineNLP(String query, String dialogId, List<Context> appContexts, SpeechEngineImpl impl, boolean requestOnline) {
        this.mFrontendHandler.post(() -> impl.getOnlineController().resolve(query, dialogId, appContexts, requestOnline));
    }

    /**
     * Changes the given list in place: the offline or online session context is appended unless it
     * is null or the list already holds an Nlp.OfflineSession context, and this check applies in
     * both modes. Example: [A, Nlp.OfflineSession] is left unchanged; [A] with a non-null session
     * becomes [A, session].
     */
    private void updateSessionContext(List<Context> contexts, boolean offline) {
        boolean hasOfflineSession;
        Context session = this.mSpeechController.getSessionContext(offline);
        String desc = offline ? "offline" : "online";
        Iterator<Context> it = contexts.iterator();
        while (true) {
            if (!it.hasNext()) {
                hasOfflineSession = false;
                break;
            } else if (it.next().getFullName().equals("Nlp.OfflineSession")) {
                hasOfflineSession = true;
                break;
            }
        }
        if (session != null && !hasOfflineSession) {
            contexts.add(session);
            SLogger.d(TAG, "updateSessionContext: add session context " + desc);
        }
        SLogger.i(TAG, "updateSessionContext: size=" + contexts.size() + ", " + desc);
        // Per-context names are logged only when the log level equals 3.
        if (SLogger.getLogLevel() == 3) {
            contexts.forEach(context -> logSessionContext(desc, context));
        }
    }

    /**
     * Also reached through FrontendProcessor$$ExternalSyntheticLambda5 with classId 0.
     */
    static void logSessionContext(String desc, Context context) {
        SLogger.d(TAG, desc + " startNlp context: " + context.getFullName());
    }

    /**
     * Starts from empty vendor and speaker and scans the merged contexts. Each
     * General.RequestState overrides only the fields it carries, so for each field the last
     * context that sets it wins.
     */
    private TtsTone getTtsTone(SpeechEngineImpl impl) {
        String speaker = "";
        String vendor = speaker;
        SpeechContext global = impl.getEngineContext().getGlobalContext();
        for (Context context : impl.getEngineContext().getTempContext().mergeContext(global)) {
            if ("General.RequestState".equals(context.getFullName())) {
                General.RequestState requestState = (General.RequestState) context.getPayload();
                vendor = OptionUtil.getOrDefault(requestState.getTtsVendor(), vendor);
                speaker = OptionUtil.getOrDefault(requestState.getSpeaker(), speaker);
            }
        }
        return new TtsTone(vendor, speaker);
    }
}
