/*
 * Lets a local executor rework the cloud's answer for requests this client started, sitting
 * between the engine's events, instructions and speech audio. interceptEvent records request ids,
 * updates the global and temporary context stores and the session, and passes Internal-namespace
 * events to the executor asynchronously. interceptInstruction buffers a known request's
 * instructions until Nlp.FinishAnswer or Dialog.Finish, runs the local skill on them and
 * dispatches its result. interceptTts caches audio until then, and afterwards forwards or drops it
 * as the result dictates. Dispatching Dialog.Finish uploads state and resets per-request fields.
 * Public entry points and the async callback lock the instance.
 */
package com.xiaomi.ai.android.b;

import android.text.TextUtils;

import com.xiaomi.ai.android.core.CapabilityProvider;
import com.xiaomi.ai.api.General;
import com.xiaomi.ai.api.Internal;
import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.SpeechRecognizer;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.common.ContextPayload;
import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.common.InstructionHeader;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.intent.dialog;
import com.xiaomi.ai.core.InstructionWrapper;
import com.xiaomi.ai.local.interfaces.LocalEventRequest;
import com.xiaomi.ai.local.interfaces.LocalEventRequestPayload;
import com.xiaomi.ai.local.interfaces.LocalEventRequestProps;
import com.xiaomi.ai.local.interfaces.LocalEventResponsePayload;
import com.xiaomi.ai.local.interfaces.LocalExecutor;
import com.xiaomi.ai.local.interfaces.LocalSkillRequest;
import com.xiaomi.ai.local.interfaces.LocalSkillRequestPayload;
import com.xiaomi.ai.local.interfaces.LocalSkillRequestProps;
import com.xiaomi.ai.local.interfaces.LocalSkillResponsePayload;
import com.xiaomi.ai.log.Logger;
import com.xiaomi.common.Optional;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class Interceptor {
    private final CapabilityProvider engine;
    /**
     * buildContextList merges the global and temporary stores, with temporary values winning on
     * duplicate keys.
     */
    private final EngineContext2 globalContext = new EngineContext2(true);
    private final EngineContext2 tempContext = new EngineContext2(false);
    /**
     * Holds the instructions of the current request until Nlp.FinishAnswer or Dialog.Finish
     * arrives; they become the local skill's input.
     */
    private final List<Instruction<? extends InstructionPayload>> pendingInstructions = new ArrayList<>();
    /**
     * Holds speech audio that arrives before local processing starts, so it is played only if the
     * local result keeps the cloud's speech.
     */
    private final LinkedList<byte[]> pendingTts = new LinkedList<>();
    private final EngineSession2 session = new EngineSession2();
    private final LocalExecutor localExecutor;

    private final Set<String> forwardEvents = new HashSet<>();
    private final Set<String> endEvents = new HashSet<>();
    private final Set<String> skipInstructions = new HashSet<>();
    /**
     * Ids of the Recognize, DuplexRecognizeStarted and Nlp.Request events seen so far. An
     * instruction is handled locally only if its dialog id or transaction id is in this set. A new
     * plain or duplex recognition clears the set; Nlp.Request does not.
     */
    private final Set<String> recognizeIds = new HashSet<>();

    /**
     * Request id of the incremental context update that uploads the offline session during a
     * duplex session.
     */
    private String duplexRequestId;

    private boolean duplexSession;
    /**
     * True from the moment the local skill is invoked until clearStats. While it is set, later
     * instructions are forwarded instead of buffered, and audio is forwarded or discarded instead
     * of cached.
     */
    private boolean processing;
    /**
     * Set when the latest instruction belonged to no known request, so interceptTts forwards audio
     * untouched.
     */
    private boolean unsupportedRequest = false;
    private boolean dialogStateChanged;
    /**
     * Whether the local result replaced the cloud's speech. When true, result instructions are
     * dispatched with the drop flag, and cached audio and FinishSpeakStream are discarded.
     */
    private boolean ttsChanged;

    /**
     * Latest user query, taken from an Nlp.Request or the first final recognition result, and
     * passed to the local skill.
     */
    private String lastQuery;

    public Interceptor(CapabilityProvider engine, LocalExecutor localExecutor) {
        this.engine = engine;
        this.localExecutor = localExecutor;

        forwardEvents.add("SpeechRecognizer.Cancel");
        forwardEvents.add("System.Ack");
        forwardEvents.add("Settings.GlobalConfig");
        forwardEvents.add("System.ClientPing");
        forwardEvents.add("Nlp.UploadDialogState");
        forwardEvents.add("General.UpdateGlobalContexts");
        forwardEvents.add("General.ContextUpdate");

        endEvents.add("SpeechRecognizer.RecognizeStreamFinished");
        endEvents.add("SpeechRecognizer.DuplexRecognizeFinished");

        skipInstructions.add("SpeechRecognizer.StopCapture");
        skipInstructions.add("General.Push");
        skipInstructions.add("System.Pong");
        skipInstructions.add("System.Heartbeat");
        skipInstructions.add("Nlp.EventACK");

        // Instructions the executor pushes on its own go straight to the callback dispatcher with
        // drop false; a Dialog.Finish among them still triggers the upload and the reset.
        localExecutor.setInstructionService(instruction -> {
            Logger.debug("Interceptor", "pushInstructions:" + instruction);
            dispatchInstruction(instruction, false);
        });
    }

    /**
     * The request id is the dialog id of the buffered instructions. On any executor exception, the
     * buffered instructions come back unchanged with both change flags false, so the cloud result
     * is dispatched as if no local skill had run.
     */
    private LocalSkillResponsePayload requestLocalSkill(String requestId) {
        LocalSkillRequest request = new LocalSkillRequest();
        LocalSkillRequestProps props = new LocalSkillRequestProps();
        props.setRequestId(requestId);
        props.setClientInfo(engine.getClientInfo());
        props.setContexts(buildContextList());

        LocalSkillRequestProps.DeviceInfo deviceInfo = new LocalSkillRequestProps.DeviceInfo();
        deviceInfo.setAppId(engine.getConfig().getString("auth.client_id"));
        deviceInfo.setUserAgent(engine.getConfig().getString("connection.user_agent"));
        props.setDeviceInfo(Optional.of(deviceInfo));

        request.setProps(props);
        LocalSkillRequestPayload payload = new LocalSkillRequestPayload();
        // The skill always receives an empty dialog state here; the stored dialog state is sent
        // with internal events instead.
        payload.setDialogState(Optional.of(new dialog.DialogState()));
        payload.setQuery(lastQuery);
        payload.setInstructions(pendingInstructions);
        String lang = engine.getConfig().getString("locale.lang");
        if (!TextUtils.isEmpty(lang)) {
            Logger.debug("Interceptor", "set lang " + lang);
            payload.setLocale(Optional.of(lang));
        }
        request.setPayload(payload);
        try {
            return localExecutor.process(request).getPayload();
        } catch (Exception e) {
            Logger.error("Interceptor", "local executor execute failed: " + Logger.throwableToString(e));
            LocalSkillResponsePayload responsePayload = new LocalSkillResponsePayload();
            // A copy is needed because dispatching a Dialog.Finish from this list calls
            // clearStats, which empties pendingInstructions while the caller is still iterating.
            responsePayload.setInstructions(new ArrayList<>(pendingInstructions));
            responsePayload.setTtsChanged(false);
            responsePayload.setDialogStateChanged(false);
            return responsePayload;
        }
    }

    private void processInternalEvent(Event event) {
        Logger.info("Interceptor", "processInternalEvent: " + event.getId());
        //创建每个的请求
        LocalEventRequest request = new LocalEventRequest();
        LocalEventRequestPayload payload = new LocalEventRequestPayload();
        LocalEventRequestProps props = new LocalEventRequestProps();
        payload.setEvent(event);
        String lang = engine.getConfig().getString("locale.lang");
        if (!TextUtils.isEmpty(lang)) {
            payload.setLocale(Optional.of(lang));
        }
        // Uses the first dialog state of the last upload record, if one exists, so the executor
        // sees the state recorded by the latest change.
        Nlp.UploadDialogState uploadDialogState = session.getUploadDialogState();
        if (uploadDialogState == null) {
            Logger.info("Interceptor", "dialogState == null");
        } else {
            if (uploadDialogState.getDialogStates() == null || uploadDialogState.getDialogStates().isEmpty()) {
                Logger.info("Interceptor", "dialogState is empty");
            } else {
                Logger.info("Interceptor", "processInternalEvent: get dialog state from session:" + uploadDialogState);
                payload.setDialogState(Optional.of(uploadDialogState.getDialogStates().get(0)));
            }
        }
        // The event id serves as the request id here and as the session item's request id in the
        // callback.
        props.setRequestId(event.getId());
        props.setClientInfo(engine.getClientInfo());
        props.setContexts(buildContextList());
        request.setPayload(payload);
        request.setProps(props);
        // the local executor answers asynchronously
        localExecutor.eventAsyncProcess(request, localEventResponse -> {
            Logger.info("Interceptor","eventAsyncProcess: requestId="+localEventResponse.getRequestId()+", stdStatus="+localEventResponse.getStdStatus());
            LocalEventResponsePayload eventResponsePayload = localEventResponse.getPayload();
            dialog.DialogState dialogState = null;
            if (eventResponsePayload.getDialogState().isPresent()) {
                dialogState = eventResponsePayload.getDialogState().get();
            }
            // The callback may run on another thread. Locking the Interceptor keeps this update
            // and dispatch from interleaving with the intercept methods.
            synchronized (this) {
                dialogStateChanged = eventResponsePayload.getDialogStateChanged();
                session.updateSession(event.getId(), eventResponsePayload.getInstructions(), dialogState, dialogStateChanged);
                Logger.debug("Interceptor","processInternalEvent: dispatch instruction");
                for (Instruction instruction : eventResponsePayload.getInstructions()) {
                    dispatchInstruction(instruction, false);
                }
                // uploadDialogState reads the field just set, so it posts only when this response
                // changed the state.
                if (dialogStateChanged) {
                    uploadDialogState();
                }
            }
        });
    }

    /**
     * Resets only per-request state; lastQuery, recognizeIds, the duplex fields, the contexts and
     * the session all survive.
     */
    private void clearStats() {
        Logger.debug("Interceptor", "clearStats");
        pendingInstructions.clear();
        pendingTts.clear();
        Logger.debug("Interceptor", "clearStats done");

        processing = false;
        ttsChanged = false;
        dialogStateChanged = false;
        unsupportedRequest = false;
    }

    private void dispatchInstruction(Instruction instruction, boolean drop) {
        // Dialog.Finish ends the request. An offline answer uploads the offline session, otherwise
        // the changed dialog state is uploaded. Per-request state is then reset before the
        // instruction itself reaches the callback dispatcher.
        if ("Dialog.Finish".equals(instruction.getFullName())) {
            InstructionHeader headers = (InstructionHeader) instruction.getHeader();
            boolean isUseOfflineRes;
            if (headers.getIsOffline() != null && headers.getIsOffline().isPresent()) {
                isUseOfflineRes = headers.getIsOffline().get();
            } else {
                isUseOfflineRes = false;
            }
            if (isUseOfflineRes) {
                uploadOfflineSession();
            } else {
                uploadDialogState();
            }
            clearStats();
        }
        engine.getCallbackDispatcher().handleInstruction(new InstructionWrapper(instruction, instruction.toString()), drop);
    }

    private List<Context<ContextPayload>> buildContextList() {
        // Temporary contexts override global ones with the same key, and the session context, when
        // present, is appended last. mergeContext returns a fresh list, so appending to it leaves
        // the stores untouched.
        List<Context<ContextPayload>> list = globalContext.mergeContext(tempContext);
        Context sessionContext = session.buildSessionContext();
        if (sessionContext != null) {
            list.add(sessionContext);
        }
        Logger.debug("Interceptor", "getContextList:" + list);
        return list;
    }

    private void uploadOfflineSession() {
        // Only duplex sessions report the offline session, and the single stored item must carry a
        // non-empty dialog state list or nothing is posted.
        if (!duplexSession) {
            return;
        }
        Logger.info("Interceptor", "prepare to upload OfflineSession");

        Nlp.OfflineSession offlineSession = session.getOfflineSession();
        if (offlineSession.getData() != null && !offlineSession.getData().isEmpty()) {
            Nlp.OfflineSessionItemInfo info = offlineSession.getData().get(0);
            if (!info.getDialogStates().isPresent()) {
                return;
            }
            List<dialog.DialogState> dialogStates = info.getDialogStates().get();
            if (dialogStates.isEmpty()) {
                Logger.info("Interceptor", "updateDuplexContext: no dialog state");
                return;
            }

            // Sent as an incremental General.ContextUpdate whose one context is the whole offline
            // session, stamped with the current client time and tied to the duplex request id.
            General.ContextUpdate update = new General.ContextUpdate();
            update.setEnableIncrementalUpdate(true);

            List<Context> contextPayloadList = new ArrayList<>();
            offlineSession.setClientTimestamp(System.currentTimeMillis());
            contextPayloadList.add(APIUtils.buildContext(offlineSession));
            Event contextUpdateEvent = APIUtils.buildEvent(update, contextPayloadList, duplexRequestId);
            engine.postEvent(contextUpdateEvent);
        }
    }

    private void uploadDialogState() {
        // Posts at most once per change: the flag is cleared afterwards, even when no record
        // exists, so a second Dialog.Finish or callback does not repeat the post.
        if (!dialogStateChanged) {
            Logger.debug("Interceptor", "uploadDialogState: dialog state not changed");
            return;
        }
        Nlp.UploadDialogState uploadDialogState = session.getUploadDialogState();
        Logger.info("Interceptor", "prepare to upload uploadDialogState");
        if (uploadDialogState != null) {
            Event event = APIUtils.buildEvent(uploadDialogState);
            engine.postEvent(event);
        }
        dialogStateChanged = false;
    }

    public synchronized void interceptInstruction(Instruction instruction) {
        // Without an executor, every instruction passes through unchanged.
        if (localExecutor == null) {
            Logger.error("Interceptor", "interceptInstruction: mLocalExecutor is not set");
            dispatchInstruction(instruction, false);
            return;
        }
        // 各种skip处理
        if (!instruction.getDialogId().isPresent()) {
            dispatchInstruction(instruction, false);
            return;
        }
        String dialogId = (String) instruction.getDialogId().get();
        // Instructions whose dialog id and transaction id both miss recognizeIds belong to no
        // request seen by interceptEvent. They pass through, and the flag makes interceptTts do
        // the same with their audio.
        if (!recognizeIds.contains(dialogId)) {
            InstructionHeader headers = (InstructionHeader) instruction.getHeader();
            Optional<String> id = headers.getTransactionId();
            if (!id.isPresent() || !recognizeIds.contains(id.get())) {
                Logger.debug("Interceptor", "interceptInstruction: skip unknown instruction: " + instruction);
                dispatchInstruction(instruction, false);
                unsupportedRequest = true;
                return;
            }
        }
        // Reset for each instruction of a known request, so the flag reflects only the most recent
        // instruction.
        unsupportedRequest = false;
        if (skipInstructions.contains(instruction.getFullName())) {
            Logger.debug("Interceptor", "interceptInstruction: skip " + instruction.getFullName() + ", " + dialogId);
            dispatchInstruction(instruction, false);
            return;
        }
        Logger.debug("Interceptor", "interceptInstruction:" + instruction.getFullName() + ", " + dialogId);
        // Once local processing has run, the rest of the stream is forwarded as is, except
        // FinishSpeakStream when the local result replaced the speech.
        if (processing) {
            // ignore tts
            if (ttsChanged && "SpeechSynthesizer.FinishSpeakStream".equals(instruction.getFullName())) {
                Logger.info("Interceptor", "ignore FinishSpeakStream because tts changed");
                return;
            }
            Logger.debug("Interceptor", "interceptInstruction: forward " + instruction.getFullName() + ", " + dialogId);
            dispatchInstruction(instruction, false);
            return;
        }
        // 获取ASR识别结果词条
        if ("SpeechRecognizer.RecognizeResult".equals(instruction.getFullName())) {
            SpeechRecognizer.RecognizeResult recognizeResult = (SpeechRecognizer.RecognizeResult) instruction.getPayload();
            if (recognizeResult.isFinal() && !recognizeResult.getResults().isEmpty()) {
                lastQuery = recognizeResult.getResults().get(0).getText();
            }
            dispatchInstruction(instruction, false);
            return;
        }
        pendingInstructions.add(instruction);
        // Everything else waits in the buffer. Only Nlp.FinishAnswer or Dialog.Finish triggers
        // local processing, and the trigger itself is part of the buffer the skill receives.
        if (!"Nlp.FinishAnswer".equals(instruction.getFullName()) && !"Dialog.Finish".equals(instruction.getFullName())) {
            return;
        }
        // Set before the call, so instructions and audio of this request handled after this point
        // are forwarded rather than buffered.
        processing = true;
        Logger.info("Interceptor", "start to process instructions with local executor, " + dialogId);
        LocalSkillResponsePayload payload = requestLocalSkill(dialogId);
        dialog.DialogState dialogState = null;
        if (payload.getDialogState().isPresent()) {
            dialogState = payload.getDialogState().get();
        }
        dialogStateChanged = payload.getDialogStateChanged();
        session.updateSession(dialogId, payload.getInstructions(), dialogState, dialogStateChanged);
        // The payload flag takes priority. Only when it is false is the flag read from
        // Internal.OfflineExecution instructions, and the last one with a value present decides.
        ttsChanged = payload.getTtsChanged();
        if (!ttsChanged) {
            for (Instruction resultInstruction : payload.getInstructions()) {
                if ("Internal.OfflineExecution".equals(resultInstruction.getFullName())) {
                    Internal.OfflineExecution execution = (Internal.OfflineExecution) resultInstruction.getPayload();
                    if (execution.getTtsChanged().isPresent()) {
                        ttsChanged = execution.getTtsChanged().get().isTtsChanged();
                        Logger.info("Interceptor", "get mTtsChanged=" + ttsChanged + " from Internal.OfflineExecution");
                    }
                }
            }
        }
        Logger.info("Interceptor", "end to process instructions with local executor, mTtsChanged=" + ttsChanged);
        for (Instruction resultInstruction : payload.getInstructions()) {
            Logger.info("Interceptor", "interceptInstruction: dispatch local executor result " + resultInstruction.getFullName());
            // When the speech is unchanged, cached audio is replayed right after the Speak
            // instruction. When it changed, Speak is dispatched with drop set and the cache is
            // discarded below.
            if ("SpeechSynthesizer.Speak".equals(resultInstruction.getFullName())) {
                dispatchInstruction(resultInstruction, ttsChanged);
                if (!ttsChanged) {
                    while (!pendingTts.isEmpty()) {
                        byte[] tts = pendingTts.poll();
                        Logger.info("Interceptor", "interceptInstruction: process tts, size=" + tts.length);
                        engine.getCallbackDispatcher().handleTts(tts);
                    }
                }
            } else if (ttsChanged && "SpeechSynthesizer.FinishSpeakStream".equals(resultInstruction.getFullName())) {
                // ignore tts
                Logger.info("Interceptor", "ignore FinishSpeakStream because tts changed");
            }
            else {
                dispatchInstruction(resultInstruction, ttsChanged);
            }
        }
        Logger.info("Interceptor", "clear tts and instruction");
        // Buffers are also cleared when Nlp.FinishAnswer was the trigger; processing then stays
        // true until a later Dialog.Finish runs clearStats.
        pendingTts.clear();
        pendingInstructions.clear();
    }

    public synchronized void interceptTts(byte[] tts) {
        // Audio of unknown requests, or audio arriving with no executor, is passed through at
        // once.
        if (localExecutor == null || unsupportedRequest) {
            Logger.error("Interceptor", "interceptTts: mLocalExecutor is not set or mUnsupportedRequest=" + unsupportedRequest);
            engine.getCallbackDispatcher().handleTts(tts);
            return;
        }
        // Before local processing, audio is cached. Afterwards it is forwarded only if the local
        // result kept the cloud's speech, and discarded otherwise.
        if (processing) {
            Logger.debug("Interceptor", "interceptTts: forward tts, mTtsChanged=" + ttsChanged);
            if (!ttsChanged) {
                engine.getCallbackDispatcher().handleTts(tts);
            }
        } else {
            Logger.debug("Interceptor", "interceptTts: cache tts, size=" + tts.length);
            pendingTts.add(tts);
        }
    }

    public synchronized boolean interceptEvent(Event event) {
        if (localExecutor == null) {
            Logger.error("Interceptor", "interceptEvent: mLocalExecutor is not set");
            return false;
        }

        // Internal events are consumed here and answered by the executor. This is the only path
        // that returns true; a failure to submit is logged and still reported as handled.
        if ("Internal".equals(event.getNamespace())) {
            try {
                processInternalEvent(event);
            } catch (Exception e) {
                Logger.info("Interceptor", "interceptEvent: failed " + event.getFullName());
            }
            return true;
        }
        // End-of-stream events skip the context and session updates below.
        if (endEvents.contains(event.getFullName())) {
            Logger.debug("Interceptor", "interceptEvent: end of dialog " + event.getFullName() + ", " + event.getId());
            return false;
        }
        // Both stores see every remaining event and apply their own rules; the returned snapshots
        // are not needed here.
        globalContext.getContextsForEvent(event);
        tempContext.getContextsForEvent(event);
        session.handleRenewSession(event);
        // Forwarded events have already updated the contexts above, so a General.ContextUpdate or
        // General.UpdateGlobalContexts also takes effect locally.
        if (forwardEvents.contains(event.getFullName())) {
            Logger.debug("Interceptor", "interceptEvent: forward " + event.getFullName() + ", " + event.getId());
            return false;
        }
        Logger.debug("Interceptor", "interceptEvent: intercept " + event.getFullName() + ", " + event.getId());
        if ("Nlp.Request".equals(event.getFullName())) {
            lastQuery = ((Nlp.Request) event.getPayload()).getQuery();
        }
        // Marks the start of a new request: its id joins recognizeIds and per-request state is
        // reset.
        if ("Nlp.Request".equals(event.getFullName()) ||
                "SpeechRecognizer.Recognize".equals(event.getFullName()) ||
                "SpeechRecognizer.DuplexRecognizeStarted".equals(event.getFullName())) {
            if ("SpeechRecognizer.DuplexRecognizeStarted".equals(event.getFullName())) {
                // A duplex start clears old ids. Its offline session is later uploaded under this
                // id instead of being attached to the event.
                duplexSession = true;
                duplexRequestId = event.getId();
                recognizeIds.clear();
            } else {
                duplexSession = false;
                // Non-duplex requests carry the offline session as a context on the event itself.
                Context sessionContext = session.buildSessionContext();
                if (sessionContext != null) {
                    Logger.debug("Interceptor", "add session context: " + sessionContext);
                    event.addContext(sessionContext);
                }
                if ("SpeechRecognizer.Recognize".equals(event.getFullName())) {
                    // Nlp.Request keeps earlier ids, so text requests accumulate in recognizeIds
                    // until the next recognition.
                    recognizeIds.clear();
                }
            }
            recognizeIds.add(event.getId());
            clearStats();
            return false;
        }
        return false;
    }
}
