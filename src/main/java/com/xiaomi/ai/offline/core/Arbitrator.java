/*
 * Decides, one dialog at a time, whether the on-device (offline) or the cloud (online) speech
 * results reach the backend processor. Each side's recognition finals, NLP instructions and TTS
 * are held in that side's cache. When a side is marked reliable, flushCache forwards its cache in
 * arrival order and then clears it. For parallel ASR requests the choice comes from NlpSelector:
 * an earlier check runs on the first NLP result to arrive, and a final check runs on the second
 * result, on a weak-net signal or when an arbitration timer expires. An ASR result carrying a new
 * dialogId resets all shared state, so for a dialog its ASR must come before its NLP and TTS.
 * Public entry points are synchronized, and the timer callbacks read and write the same fields.
 */
package com.xiaomi.ai.offline.core;

import static com.xiaomi.ai.edge.select.NlpSelector.NetworkState.NORMAL;
import static com.xiaomi.ai.edge.select.NlpSelector.NetworkState.WEAK_NET;

import android.text.TextUtils;

import com.xiaomi.ai.api.SpeechRecognizer.RecognizeResult;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.common.Message;
import com.xiaomi.ai.core.InstructionWrapper;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.edge.common.model.EdgeResponse.Priority;
import com.xiaomi.ai.edge.select.NlpSelector;
import com.xiaomi.ai.edge.select.NlpSelector.EarlierResult;
import com.xiaomi.ai.edge.select.NlpSelector.FinalOption;
import com.xiaomi.ai.edge.select.NlpSelector.FinalResult;
import com.xiaomi.ai.edge.select.NlpSelector.NetworkState;
import com.xiaomi.ai.edge.select.NlpSelectorImpl;
import com.xiaomi.ai.offline.context.SpeechContext;
import com.xiaomi.ai.offline.data.Response;
import com.xiaomi.ai.offline.data.SpeechNlpResult;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.offline.state.RequestState;
import com.xiaomi.ai.offline.state.RequestState.Flags;
import com.xiaomi.ai.offline.state.RequestState.RequestType;
import com.xiaomi.ai.offline.track.TrackManager;
import com.xiaomi.ai.offline.utils.SpecUtils;
import com.xiaomi.ai.offline.utils.Timer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class Arbitrator {

    private static final String TAG = "Arbitrator";
    /**
     * Timer names are the dialogId plus a suffix, for example "d1_online_Arbitrator". Cancelling
     * by name therefore stops only that dialog's timer on that side.
     */
    private static final String ONLINE_TIMER_SUFFIX = "_online_Arbitrator";
    private static final String OFFLINE_TIMER_SUFFIX = "_offline_Arbitrator";

    /**
     * START until a decision is made. TIMEOUT once the online timer has fired, after which late
     * online NLP/TTS is dropped. RELIABLE once online has been chosen, after which online
     * responses are flushed as they arrive.
     */
    private enum OnlineState {
        ONLINE_START, ONLINE_TIMEOUT, ONLINE_RELIABLE
    }

    /**
     * Mirrors OnlineState for the on-device side. TIMEOUT makes processOfflineNlpResult drop late
     * results, and RELIABLE makes offline TTS flush at once.
     */
    private enum OfflineState {
        OFFLINE_START, OFFLINE_TIMEOUT, OFFLINE_RELIABLE
    }

    /**
     * Records which ASR source claimed the current dialog by being first to deliver a non-empty or
     * final result. Only that source's partial results are forwarded.
     */
    private enum AsrState {
        ASR_START, USE_ONLINE_ASR, USE_OFFLINE_ASR
    }

    private final BackendProcessor mBackendProcessor;
    private final SpeechController mSpeechController;
    private final NlpSelector mNlpSelector;

    /**
     * A single timer holds both sides' timers. cancelAllTimer in performFinalCheck and resetState
     * therefore stops every pending arbitration timeout.
     */
    private final Timer mTimer = new Timer();

    /**
     * Both caches keep responses in arrival order. Either cache can hold ASR finals, NLP
     * instructions and TTS.
     */
    private final List<Response> mOnlineCache = new ArrayList<>();
    private final List<Response> mOfflineCache = new ArrayList<>();
    /**
     * Priority of the latest offline NLP result, passed to the selector. It is null before any
     * offline result arrives and after a reset.
     */
    private EdgeResponse.Priority mOfflinePriority;

    private OnlineState mOnlineState;
    private OfflineState mOfflineState;
    private AsrState mAsrState;
    /**
     * The dialog that the current states and caches belong to. An ASR result with a different id
     * triggers resetState.
     */
    private String mLastDialogId;

    public Arbitrator(BackendProcessor backendProcessor) {
        this.mBackendProcessor = backendProcessor;
        this.mSpeechController = SpeechController.getInstance();
        this.mNlpSelector = new NlpSelectorImpl();
        // With a null id this only initialises the states and caches. No timer is started.
        this.resetState(null);
    }

    /**
     * 把离线ASR结果的FINAL添加到在线缓存列表中
     *
     * @param dialogId dialogId
     */
    private synchronized void appendOfflineAsrFinal(String dialogId) {
        // Runs only after online has been chosen and the request is flagged as online NLP with
        // offline ASR. In that case the recognition final the client gets must be the offline one,
        // not the online one.
        if (mOnlineState != OnlineState.ONLINE_RELIABLE) {
            return;
        }
        if (!mSpeechController.getRequestState(dialogId).getFlag(Flags.OnlineNlpWithOfflineAsr)) {
            return;
        }

        // 删除在线的ASR FINAL，这个在线的FINAL肯定还没被发给本地，所以直接在缓存列表中修改
        for (Response response : mOnlineCache) {
            if (!Response.Type.InstructionWrapper.equals(response.type)) {
                continue;
            }
            Message instruction = response.instructionWrapper.getInstruction();
            if ("SpeechRecognizer.RecognizeResult".equals(instruction.getFullName())) {
                if (((RecognizeResult) instruction.getPayload()).isFinal()) {
                    // Break comes straight after the removal, so the loop never advances its
                    // iterator over the modified list.
                    mOnlineCache.remove(response);
                    SLogger.i(TAG, "appendOfflineAsrFinal: remove online asr final " + dialogId);
                    break;
                }
            }
        }
        // 从离线缓存列表中，找到离线ASR的FINAL，添加到在线缓存列表的最开头
        for (Response response : mOfflineCache) {
            if (!Response.Type.InstructionWrapper.equals(response.type)) {
                continue;
            }
            Message instruction = response.instructionWrapper.getInstruction();
            if ("SpeechRecognizer.RecognizeResult".equals(instruction.getFullName())) {
                if (((RecognizeResult) instruction.getPayload()).isFinal()) {
                    // Inserting at index 0 makes the offline final go out before any online NLP
                    // instruction in the same flush. The same response also stays in the offline
                    // cache.
                    mOnlineCache.add(0, response);
                    SLogger.i(TAG, "appendOfflineAsrFinal: add offline asr final " + dialogId);
                    break;
                }
            }
        }
    }

    /**
     * 把被选中一方的缓存结果转发给后端，并清空该缓存
     *
     * @param offline true转发offline的结果，false转发online的结果
     */
    private synchronized void flushCache(boolean offline) {
        // Tracking uses mLastDialogId, not the dialogId of the flushed responses.
        Optional.ofNullable(mSpeechController.getTrackManager()).ifPresent(trackManager -> {
            trackManager.trackFinalFinishTimeStamp(mLastDialogId);
            trackManager.trackFinalNlpChannel(mLastDialogId, offline);
        });
        List<Response> flushedCache = offline ? mOfflineCache : mOnlineCache;
        SLogger.d(TAG, "flushCache: offline=" + offline + ", num=" + flushedCache.size());
        for (Response cachedResponse : flushedCache) {
            if (Response.Type.InstructionWrapper.equals(cachedResponse.type)) {
                // Forwarding an online Speak drops every cached offline response. Offline TTS can
                // then no longer be flushed for this dialog.
                if (!SpecUtils.isOfflineInstruction(cachedResponse.instructionWrapper.getInstruction())
                        && "SpeechSynthesizer.Speak".equals(cachedResponse.instructionWrapper.getInstruction().getFullName())) {
                    mOfflineCache.clear();
                    SLogger.i(TAG, "clear offline cache for online speak");
                }
                // Once an answer starts going out, both arbitration timers of that response's
                // dialog are cancelled. A timeout firing later would otherwise start a final check
                // and a second flush.
                if ("SpeechSynthesizer.Speak".equals(cachedResponse.instructionWrapper.getInstruction().getFullName())
                        || "Nlp.StartAnswer".equals(cachedResponse.instructionWrapper.getInstruction().getFullName())) {
                    mTimer.cancelTimer(getOfflineTimerName(cachedResponse.dialogId));
                    mTimer.cancelTimer(getOnlineTimerName(cachedResponse.dialogId));
                }
                mBackendProcessor.forwardInstruction(cachedResponse.instructionWrapper);
            } else if (Response.Type.Tts.equals(cachedResponse.type)) {
                // TTS entries carry raw audio data rather than an instruction, so they go through
                // forwardTts.
                mBackendProcessor.forwardTts(cachedResponse.dialogId, cachedResponse.data);
            }
        }
        // Clearing happens after the loop, so every response in the list when the loop started is
        // forwarded exactly once.
        flushedCache.clear();
    }

    private EdgeRequestProps generateProps(String dialogId) {
        SpeechEngineImpl engine = mSpeechController.getEngine(dialogId);
        // A null return tells both check methods to skip selection entirely.
        if (engine == null) {
            SLogger.w(TAG, "no engine found for " + dialogId);
            return null;
        }
        SpeechContext speechContext = engine.getEngineContext().getGlobalContext();
        // The engine's temporary context is merged with its global context, and the result is what
        // the selector judges the request by.
        List<Context> contexts = engine.getEngineContext().getTempContext().mergeContext(speechContext);
        return SpecUtils.getEdgeRequestProps(mSpeechController, dialogId, contexts, null);
    }

    private List<Instruction<?>> getInstructionsFromCache(List<Response> cache) {
        List<Instruction<?>> instructions = new ArrayList<>();
        for (Response response : cache) {
            // TTS entries are skipped. Only instruction entries are considered.
            if (Response.Type.InstructionWrapper.equals(response.type)) {
                Instruction<?> instruction = response.instructionWrapper.getInstruction();
                // Recognition results are left out, so the selector compares only the NLP-level
                // instructions of each side.
                if ("SpeechRecognizer.RecognizeResult".equals(instruction.getFullName())) {
                    continue;
                }
                instructions.add(instruction);
            }
        }
        return instructions;
    }

    private String getOfflineTimerName(String dialogId) {
        return dialogId + OFFLINE_TIMER_SUFFIX;
    }

    private String getOnlineTimerName(String dialogId) {
        return dialogId + ONLINE_TIMER_SUFFIX;
    }

    private void performEarlierCheck(String dialogId, List<Instruction<?>> instructions,
                                     Priority priority, boolean isOffline) {
        RequestState requestState = mSpeechController.getRequestState(dialogId);
        // Weak network is read from the request flags each time, so a flag set by
        // onWeakNetDetected's caller changes the selector's input.
        NetworkState networkState = NORMAL;
        if (requestState.getFlag(Flags.WeakNet)) {
            networkState = WEAK_NET;
        }
        // The flag is set before the props check. Even when no engine is found, the next result of
        // either side goes to performFinalCheck instead of a second earlier check.
        requestState.setFlag(Flags.EarlierChecked, true);
        EdgeRequestProps props = generateProps(dialogId);
        if (props == null) {
            SLogger.w(TAG, "performEarlierCheck: props is null, " + dialogId);
            // Without props no decision can be made, so all pending timeouts are dropped rather
            // than left to fire.
            mTimer.cancelAllTimer();
            return;
        }
        EarlierResult earlierResult;
        if (isOffline) {
            // The offline check also receives the offline priority, wrapped in the library's own
            // Optional type rather than java.util.Optional.
            earlierResult = mNlpSelector.checkEarlierOffline(props, instructions,
                    com.xiaomi.common.Optional.ofNullable(priority), networkState);
        } else {
            earlierResult = mNlpSelector.checkEarlierOnline(props, instructions, networkState);
        }
        SLogger.i(TAG, "performEarlierCheck: isOfflineResult=" + isOffline
                + ", earlierResult=" + earlierResult.selected + ", networkState=" + networkState + ", priority=" + priority
                + ", " + dialogId);
        // When the first side is not selected, nothing is flushed. Its results wait in the cache
        // for the other side's result, a weak-net final check or a timer.
        if (earlierResult.selected) {
            // DialogChecked makes any later final check for this dialog return early.
            requestState.setFlag(Flags.DialogChecked, true);
            if (isOffline) {
                this.mOfflineState = OfflineState.OFFLINE_RELIABLE;
            } else {
                this.mOnlineState = OnlineState.ONLINE_RELIABLE;
                appendOfflineAsrFinal(dialogId);
            }
            flushCache(isOffline);
        }
    }

    private void performFinalCheck(String dialogId, List<Instruction<?>> onlineInstructions,
                                   List<Instruction<?>> offlineInstructions, Priority offlinePriority, boolean isNlpTimeout) {
        // All timers are cancelled first, so a timer cannot start another final check after this
        // one.
        mTimer.cancelAllTimer();
        RequestState requestState = mSpeechController.getRequestState(dialogId);
        // Runs at most once per dialog: it returns if either side is already chosen or a decision
        // was already recorded.
        if (mOnlineState == OnlineState.ONLINE_RELIABLE
                || mOfflineState == OfflineState.OFFLINE_RELIABLE
                || requestState.getFlag(Flags.DialogChecked)) {
            SLogger.i(TAG, "performFinalCheck: mOnlineState=" + mOnlineState + ", mOfflineState=" + mOfflineState);
            return;
        }
        // The flag is set before props are built, so a missing engine still prevents another
        // attempt.
        requestState.setFlag(Flags.DialogChecked, true);
        NetworkState networkState = NORMAL;
        if (requestState.getFlag(Flags.WeakNet)) {
            networkState = WEAK_NET;
        }
        EdgeRequestProps props = generateProps(dialogId);
        if (props == null) {
            SLogger.w(TAG, "performFinalCheck: props is null, " + dialogId);
            return;
        }
        // A null list means that side timed out. The offline timer passes null offline
        // instructions and priority, and the online timer passes null online instructions.
        FinalResult finalResult = mNlpSelector.checkFinalResult(props, onlineInstructions,
                offlineInstructions, com.xiaomi.common.Optional.ofNullable(offlinePriority), networkState);
        SLogger.i(TAG, "performFinalCheck: finalResult=" + finalResult.option
                + ", offlinePriority=" + offlinePriority
                + ", online size=" + getListSize(onlineInstructions) + ", offline size=" + getListSize(offlineInstructions));
        // Either winner is flushed at once. Online also gets its recognition final swapped for the
        // offline one when the request flag calls for it.
        if (FinalOption.OFFLINE.equals(finalResult.option)) {
            this.mOfflineState = OfflineState.OFFLINE_RELIABLE;
            flushCache(true);
        } else if (FinalOption.ONLINE.equals(finalResult.option)) {
            this.mOnlineState = OnlineState.ONLINE_RELIABLE;
            appendOfflineAsrFinal(dialogId);
            flushCache(false);
        } else {
            // No side usable. The reason stays "reason_nlp_null" unless the offline timer fired.
            // For example, the online timer expiring with no usable offline result reports error
            // 50010007 but reason "reason_nlp_null". A weak-net or result-driven check reports
            // 40010007.
            String reason = "reason_nlp_null";
            if (isNlpTimeout) {
                if (mOfflineState == OfflineState.OFFLINE_TIMEOUT) {
                    reason = "reason_nlp_timeout";
                }
                mBackendProcessor.notifyError(50010007, "nlp timeout - by NlpSelector", dialogId);
            } else {
                mBackendProcessor.notifyError(40010007, "network not available - by NlpSelector", dialogId);
            }
            SLogger.w(TAG, "performFinalCheck: ignore all result, " + dialogId);
            TrackManager trackManager = mSpeechController.getTrackManager();
            if (trackManager != null) {
                trackManager.trackFinalResult(dialogId, "fail", reason);
            }
        }
    }

    private int getListSize(List<Instruction<?>> list) {
        // Null means that side timed out, so it logs as size 0.
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /**
     * 启动离线和在线NLP的仲裁超时定时器，超时后进行终裁
     */
    private synchronized void startArbitratorTimer(String dialogId) {
        // No default value is given here, unlike the lookups in resetState.
        int offlineTimeout = mSpeechController.getSpeechConfig().getInt("nlp.edge.timeout");
        SLogger.i(TAG, "startArbitratorTimer: set online/offline Arbitrator timer, dialogId=" + dialogId);
        // If offline NLP is slow, offline is marked timed out so its late result is dropped. The
        // final check then uses only what online has cached.
        mTimer.setTimer(getOfflineTimerName(dialogId), offlineTimeout, () -> {
            Optional.ofNullable(mSpeechController.getTrackManager())
                    .ifPresent(trackManager -> {
                        trackManager.trackNlpTimeoutTimeStamp(dialogId, true);
                    });
            this.mOfflineState = OfflineState.OFFLINE_TIMEOUT;
            final List<Instruction<?>> onlineInstructions = getInstructionsFromCache(mOnlineCache);
            SLogger.w(TAG, "offlineNlpTimeout: onlineInstructions size is " + onlineInstructions.size() + ", " + dialogId);
            performFinalCheck(dialogId, onlineInstructions, null, null, true);
        });
        // If online is slow, a weak-net event is reported and online is marked timed out. The
        // final check then uses only the offline cache and priority.
        int onlineTimeout = mSpeechController.getSpeechConfig().getInt("nlp.online.timeout");
        mTimer.setTimer(getOnlineTimerName(dialogId), onlineTimeout, () -> {
            Optional.ofNullable(mSpeechController.getBackendProcessor())
                    .ifPresent(backendProcessor -> {
                        backendProcessor.onWeakNetStateDetected(dialogId, "online_nlp_tts_timeout");
                    });
            Optional.ofNullable(mSpeechController.getTrackManager())
                    .ifPresent(trackManager -> {
                        trackManager.trackNlpTimeoutTimeStamp(dialogId, false);
                    });
            this.mOnlineState = OnlineState.ONLINE_TIMEOUT;
            final List<Instruction<?>> offlineInstructions = getInstructionsFromCache(mOfflineCache);
            SLogger.w(TAG, "onlineNlpTimeout: offlineInstructions size is " + offlineInstructions.size() + ", " + dialogId);
            performFinalCheck(dialogId, null, offlineInstructions, mOfflinePriority, true);
        });
    }


    /**
     * 弱网状态变更之后的处理逻辑
     * 当出现了弱网状态，并且先回复了离线nlp结果，终裁
     *
     * @param dialogId dialogId
     */
    public synchronized void onWeakNetDetected(String dialogId) {
        // Snapshots of both caches without recognition results, as passed to the selector.
        final List<Instruction<?>> onlineCache = getInstructionsFromCache(mOnlineCache);
        final List<Instruction<?>> offlineCache = getInstructionsFromCache(mOfflineCache);
        final boolean earlierChecked = mSpeechController.getRequestState(dialogId).getFlag(Flags.EarlierChecked);
        final boolean isOfflineNlpEarlier = mSpeechController.getRequestState(dialogId).getFlag(Flags.OfflineNlpIsEarlier);
        SLogger.w(TAG, "onWeakNetDetected: dialogId=" + dialogId + ", mOfflinePriority=" + mOfflinePriority
                + ", earlierChecked=" + earlierChecked + ", mOfflineState=" + mOfflineState
                + ", mOnlineState=" + mOnlineState + ", offlineNlpIsEarlier=" + isOfflineNlpEarlier);
        // Runs only if the offline NLP result arrived first and was checked and not selected, no
        // side has won yet, and offline priority is not Low. A null priority passes this test.
        if (earlierChecked && isOfflineNlpEarlier
                && mOfflineState != OfflineState.OFFLINE_RELIABLE
                && mOnlineState != OnlineState.ONLINE_RELIABLE
                && !Priority.Low.equals(mOfflinePriority)) {
            // isNlpTimeout is false, so a failed decision here reports the network error code.
            performFinalCheck(dialogId, onlineCache, offlineCache, mOfflinePriority, false);
        }
    }


    /**
     * 处理本地ASR结果
     *
     * @param dialogId dialogId
     * @param instruction ASR的结果
     */
    public synchronized void processOfflineAsrResult(String dialogId, InstructionWrapper instruction) {
        Instruction<?> message = instruction.getInstruction();
        RecognizeResult result = (RecognizeResult) message.getPayload();
        String asrResult = SpecUtils.getAsrText(message);
        boolean isFinal = result.isFinal();
        // An empty partial is passed through only when it belongs to a dialog other than the
        // current one, and it does not reset state. For the current dialog it is dropped.
        if (!isFinal && TextUtils.isEmpty(asrResult)) {
            if (!dialogId.equals(mLastDialogId)) {
                mBackendProcessor.forwardInstruction(instruction);
            }
            return;
        }
        SLogger.d(TAG, "processOfflineAsrResult: mAsrState=" + mAsrState + ", asrText=" + asrResult + ", dialogId=" + dialogId);
        // 如果这次请求的dialogId跟上次的回复的dialogId不相同，那么重置状态
        if (!dialogId.equals(mLastDialogId)) {
            this.resetState(dialogId);
            SLogger.i(TAG, "processOfflineAsrResult: select offline asr result, dialogId=" + dialogId);
            mAsrState = AsrState.USE_OFFLINE_ASR;
            mLastDialogId = dialogId;
        }

        // Arbitration timers start only from an offline ASR final. An online final does not start
        // them.
        if (isFinal) {
            Optional.ofNullable(mSpeechController.getTrackManager())
                    .ifPresent(trackManager -> {
                        trackManager.trackFinalStartTimeStamp(dialogId);
                    });
            startArbitratorTimer(dialogId);
        }

        // The client always gets the final marked as non-final. A deep copy made by a JSON round
        // trip keeps isFinal true, so changing it leaves the forwarded message unchanged. The copy
        // waits in the offline cache until offline wins or appendOfflineAsrFinal takes it.
        if (isFinal) {
            result.setIsFinal(false);
            // The client reads the wrapper's text, so it is rebuilt from the flipped instruction.
            instruction = new InstructionWrapper(message, message.toString());
            try {
                Instruction<?> finalCopy = APIUtils.readInstruction(APIUtils.toJsonString(message));
                ((RecognizeResult) finalCopy.getPayload()).setIsFinal(true);
                InstructionWrapper wrapper = new InstructionWrapper(finalCopy, finalCopy.toString());
                this.mOfflineCache.add(new Response(dialogId, wrapper));
                SLogger.i(TAG, "processOfflineAsrResult: save offline asr final, dialogId=" + dialogId);
            } catch (Exception e) {
                SLogger.e(TAG, "processOfflineAsrResult: convert instruction to string failed: " + SLogger.throwableToString(e));
            }
        }

        // Once online is chosen, offline ASR stops reaching the backend.
        if (mAsrState == AsrState.USE_OFFLINE_ASR && mOnlineState != OnlineState.ONLINE_RELIABLE) {
            mBackendProcessor.forwardInstruction(instruction);
        }
    }

    /**
     * 处理本地NLP结果
     *
     * @param offlineNlpResult offline nlp data
     */
    public synchronized void processOfflineNlpResult(SpeechNlpResult offlineNlpResult) {
        String dialogId = offlineNlpResult.getDialogId();
        final List<Instruction<?>> offlineInstructions = offlineNlpResult.getInstructions();
        // The priority is stored even when the result is discarded below, so a later
        // onWeakNetDetected sees it.
        mOfflinePriority = offlineNlpResult.getPriority();

        // The offline result has arrived, so its timeout is no longer needed.
        mTimer.cancelTimer(getOfflineTimerName(dialogId));

        // 如果已经选择了在线的结果，那么离线的结果直接丢掉
        if (mOnlineState == OnlineState.ONLINE_RELIABLE) {
            SLogger.i(TAG, "processOfflineNlpResult: ignore offline result since online result selected, " + dialogId);
            return;
        }

        if (mOfflineState == OfflineState.OFFLINE_TIMEOUT) {
            SLogger.i(TAG, "processOfflineNlpResult: ignore offline result since it's too late, " + dialogId);
            return;
        }

        SLogger.i(TAG, "processOfflineNlpResult: mOfflinePriority=" + mOfflinePriority + ", " + dialogId);
        RequestState.RequestType requestType = mSpeechController.getRequestState(dialogId).getRequestType();

        // 如果离线和在线都启动了NLP请求，那么需要有地方获取在线结果
        if (RequestType.ParallelAsrRequest.equals(requestType)) {
            for (Instruction<?> instruction : offlineInstructions) {
                InstructionWrapper wrapper = new InstructionWrapper(instruction, instruction.toString());
                this.mOfflineCache.add(new Response(dialogId, wrapper));
            }
            boolean earlierChecked = mSpeechController.getRequestState(dialogId).getFlag(Flags.EarlierChecked);
            SLogger.i(TAG, "processOfflineNlpResult: check offline result, earlierChecked=" + earlierChecked);
            if (!earlierChecked) {
                // Marks that offline answered first. onWeakNetDetected requires this flag before
                // it forces a final check.
                mSpeechController.getRequestState(dialogId).setFlag(Flags.OfflineNlpIsEarlier, true);
                performEarlierCheck(dialogId, offlineInstructions, mOfflinePriority, true);
            } else {
                // 获取在线结果
                final List<Instruction<?>> onlineInstructions = getInstructionsFromCache(mOnlineCache);
                // Online arrived first and was not selected, so the offline instructions are
                // compared against what online has cached.
                performFinalCheck(dialogId, onlineInstructions, offlineInstructions, mOfflinePriority, false);
            }
        } else {
            // 其他请求只缓存本地结果，在线超时后才使用
            for (Instruction<?> instruction : offlineInstructions) {
                InstructionWrapper wrapper = new InstructionWrapper(instruction, instruction.toString());
                this.mOfflineCache.add(new Response(dialogId, wrapper));
            }
            SLogger.i(TAG, "prefer to online result, cache offline result for " + dialogId);
            // Otherwise the offline result waits: it is flushed by the online timeout set in
            // resetState, or by processOfflineTts after a timeout.
            if (mOnlineState == OnlineState.ONLINE_TIMEOUT) {
                SLogger.i(TAG, "online nlp timeout, use offline result for " + dialogId);
                flushCache(true);
            }
        }
    }

    public synchronized void processOfflineTts(String dialogId, Response response) {
        final String responseStr = String.valueOf(response);
        final String offlineState = String.valueOf(mOfflineState);
        final String onlineState = String.valueOf(mOnlineState);
        SLogger.i(TAG, "processOfflineTts:" + responseStr
                + ", mOfflineState=" + offlineState + ", mOnlineState=" + onlineState
                + ", WithOnlineTts=" + mSpeechController.getRequestState(dialogId).getFlag(Flags.WithOnlineTts));

        // TTS is always cached first. Any flush below therefore includes it together with earlier
        // offline instructions.
        mOfflineCache.add(response);

        RequestState.RequestType requestType = mSpeechController.getRequestState(dialogId).getRequestType();
        if (RequestType.ParallelAsrRequest.equals(requestType)) {
            // Offline TTS goes out when offline won. It also goes out when online won but the
            // request carries no online TTS, so offline speech voices the online result.
            if (mOfflineState == OfflineState.OFFLINE_RELIABLE) {
                flushCache(true);
            } else if (mOnlineState == OnlineState.ONLINE_RELIABLE
                    && !mSpeechController.getRequestState(dialogId).getFlag(Flags.WithOnlineTts)) {
                flushCache(true);
            }
        } else {
            // 如果发生超时事件，或者离线结果已经被选择了，那么直接返回离线结果
            if (mOfflineState == OfflineState.OFFLINE_RELIABLE
                    || mOnlineState == OnlineState.ONLINE_TIMEOUT) {
                flushCache(true);
            }
        }
    }


    /**
     * 处理在线ASR结果
     *
     * @param dialogId dialogId
     * @param instruction 在线ASR结果
     */
    public synchronized void processOnlineAsrResult(String dialogId, InstructionWrapper instruction) {
        Instruction<?> message = instruction.getInstruction();
        RecognizeResult result = (RecognizeResult) message.getPayload();
        String asrResult = SpecUtils.getAsrText(message);
        boolean isFinal = result.isFinal();
        // Same rule as for offline ASR: empty partials of a foreign dialog pass through, and those
        // of the current dialog are dropped.
        if (!isFinal && TextUtils.isEmpty(asrResult)) {
            if (!dialogId.equals(this.mLastDialogId)) {
                mBackendProcessor.forwardInstruction(instruction);
            }
            return;
        }
        SLogger.i(TAG, "processOnlineAsrResult: mAsrState=" + mAsrState + ", asrText=" + asrResult + ", dialogId=" + dialogId);
        // 如果这次请求的dialogId跟上次的回复的dialogId不相同，那么重置状态
        if (!dialogId.equals(this.mLastDialogId)) {
            // Online claims ASR for a new dialog. Later offline ASR of this dialog is cached but
            // not forwarded.
            this.resetState(dialogId);
            mAsrState = AsrState.USE_ONLINE_ASR;
            mLastDialogId = dialogId;
            SLogger.i(TAG, "processOnlineAsrResult: select online asr result, dialogId=" + dialogId);
        }

        // The final copy goes into the online cache and is forwarded as part of an online flush.
        // appendOfflineAsrFinal may replace it there with the offline final.
        if (isFinal) {
            result.setIsFinal(false);
            // The client reads the wrapper's text, so it is rebuilt from the flipped instruction.
            instruction = new InstructionWrapper(message, message.toString());
            try {
                Instruction<?> finalCopy = APIUtils.readInstruction(APIUtils.toJsonString(message));
                ((RecognizeResult) finalCopy.getPayload()).setIsFinal(true);
                InstructionWrapper wrapper = new InstructionWrapper(finalCopy, finalCopy.toString());
                this.mOnlineCache.add(new Response(dialogId, wrapper));
                SLogger.i(TAG, "processOnlineAsrResult: save online asr final, dialogId=" + dialogId);
            } catch (Exception e) {
                SLogger.e(TAG, "processOnlineAsrResult: convert instruction to string failed: " + SLogger.throwableToString(e));
            }
        }

        // ASR is forwarded only if online owns it and offline has not been chosen. Otherwise it is
        // only logged.
        if (mAsrState == AsrState.USE_ONLINE_ASR && mOfflineState != OfflineState.OFFLINE_RELIABLE) {
            SLogger.i(TAG, "processOnlineAsrResult: forward " + message.getFullName() + ", " + dialogId);
            mBackendProcessor.forwardInstruction(instruction);
        } else {
            SLogger.i(TAG, "processOnlineAsrResult: ignore " + message.getFullName() + ", " + dialogId);
        }
    }


    public synchronized void processOnlineNlpTts(String dialogId, Response response) {
        //record last dialogId
        if (TextUtils.isEmpty(mLastDialogId)) {
            SLogger.d(TAG, "processOnlineNlpTts: set last dialog id :" + dialogId);
            mLastDialogId = dialogId;
        }

        // Any online response, NLP or TTS, cancels the online timer for this dialog.
        mTimer.cancelTimer(getOnlineTimerName(dialogId));

        if (mOnlineState == OnlineState.ONLINE_TIMEOUT) {
            SLogger.i(TAG, "processOnlineNlpTts: ignore online result since it's too late, " + dialogId);
            return;
        }

        mOnlineCache.add(response);

        // Once online has won, each later online response is forwarded right away.
        if (mOnlineState == OnlineState.ONLINE_RELIABLE) {
            flushCache(false);
            return;
        }

        RequestState.RequestType requestType = mSpeechController.getRequestState(dialogId).getRequestType();
        // 如果离线和在线都启动了NLP请求，那么需要有地方获取在线结果
        if (RequestType.ParallelAsrRequest.equals(requestType)) {
            if (mOfflineState == OfflineState.OFFLINE_RELIABLE
                    || mOnlineState == OnlineState.ONLINE_TIMEOUT) {
                SLogger.i(TAG, "processOnlineResult: ignore online result " + response
                        + ", mOfflineState=" + mOfflineState
                        + ", mOnlineState=" + mOnlineState);
                return;
            }
            // 如果不是指令就先不进行仲裁，等到有了nlp结果，或者超时再说
            if (!Response.Type.InstructionWrapper.equals(response.type)) {
                return;
            }
            Message instruction = response.instructionWrapper.getInstruction();
            // 收到结束类指令后才进行仲裁
            if ("Nlp.FinishAnswer".equals(instruction.getFullName())
                    || "Dialog.Finish".equals(instruction.getFullName())
                    || "System.Exception".equals(instruction.getFullName())
                    || "System.Abort".equals(instruction.getFullName())) {
                boolean earlierChecked = mSpeechController.getRequestState(dialogId).getFlag(Flags.EarlierChecked);
                final List<Instruction<?>> onlineInstructions = getInstructionsFromCache(mOnlineCache);
                SLogger.i(TAG, "processOnlineNlpTts: check online result, earlierChecked=" + earlierChecked);

                if (!earlierChecked) {
                    // Online answered first. No priority is passed, because priority describes
                    // only offline results.
                    performEarlierCheck(dialogId, onlineInstructions, null, false);
                } else {
                    final List<Instruction<?>> offlineInstructions = getInstructionsFromCache(mOfflineCache);
                    // Offline answered first, so both caches are compared, along with the stored
                    // offline priority.
                    performFinalCheck(dialogId, onlineInstructions, offlineInstructions, mOfflinePriority, false);
                }
            } else {
                SLogger.d(TAG, "processOnlineResult: not ready to check online instructions");
            }
        } else {
            if (this.mOnlineState == OnlineState.ONLINE_TIMEOUT) {
                SLogger.d(TAG, "processOnlineResult: ignore online since online timeout result, " + response
                        + ", mOfflineState=" + mOfflineState + ", mOnlineState=" + mOnlineState);
                return;
            }
            // 其他请求直接选择在线的nlp/tts结果
            SLogger.i(TAG, "processOnlineResult: select online nlp/tts result" + response);
            // Non-parallel requests prefer online: the first online response selects online and
            // flushes it. The offline cache is left as it is.
            this.mOnlineState = OnlineState.ONLINE_RELIABLE;
            flushCache(false);
        }

    }

    /**
     * 重置仲裁状态和缓存；dialogId不为空时，按请求类型启动在线超时定时器
     *
     * @param dialogId dialogId
     */
    public synchronized void resetState(String dialogId) {
        SLogger.i(TAG, "resetState: " + dialogId);
        // Every state returns to START and both caches and the priority are cleared, before any
        // timer for the new dialog is set.
        mOfflineState = OfflineState.OFFLINE_START;
        mOnlineState = OnlineState.ONLINE_START;
        mAsrState = AsrState.ASR_START;
        mOnlineCache.clear();
        mOfflineCache.clear();
        mOfflinePriority = null;

        // Stops timers still running for the previous dialog, so they cannot act on the new
        // dialog's state.
        mTimer.cancelAllTimer();

        if (dialogId == null) {
            return;
        }
        RequestState.RequestType requestType = mSpeechController.getRequestState(dialogId).getRequestType();
        // Parallel TTS waits 500 ms by default for online TTS. On expiry, online is marked timed
        // out and whatever offline has cached is flushed.
        if (RequestType.ParallelTtsRequest.equals(requestType)) {
            int timeout = mSpeechController.getSpeechConfig().getInt("tts.online.timeout", 500);
            mTimer.setTimer(getOnlineTimerName(dialogId), timeout, () -> {
                Optional.ofNullable(mSpeechController.getBackendProcessor())
                        .ifPresent(backendProcessor -> {
                            backendProcessor.onWeakNetStateDetected(dialogId, "online_tts_req_timeout");
                        });
                this.mOnlineState = OnlineState.ONLINE_TIMEOUT;
                SLogger.w(TAG, "onlineTtsTimeout: " + dialogId);
                flushCache(true);
            });
        } else if (RequestType.ParallelNlpRequest.equals(requestType)) {
            // Parallel NLP waits 3000 ms by default. On expiry the offline cache is flushed, and
            // later offline results flush themselves through the ONLINE_TIMEOUT checks. Parallel
            // ASR gets no timer here; its timers start at the offline ASR final.
            int timeout = mSpeechController.getSpeechConfig().getInt("nlp.online.timeout", 3000);
            mTimer.setTimer(getOnlineTimerName(dialogId), timeout, () -> {
                Optional.ofNullable(mSpeechController.getBackendProcessor())
                        .ifPresent(backendProcessor -> {
                            backendProcessor.onWeakNetStateDetected(dialogId, "online_nlp_req_timeout");
                        });
                this.mOnlineState = OnlineState.ONLINE_TIMEOUT;
                SLogger.w(TAG, "onlineNlpTimeout: " + dialogId);
                flushCache(true);
            });
        }
    }

}
