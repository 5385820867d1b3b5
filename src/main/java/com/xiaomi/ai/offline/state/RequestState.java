/*
 * Tracks one speech request as it runs through a StateMachine over the State enum, driven by the
 * CustomSignal strings. It keeps per-request boolean Flags, the final ASR instruction, cached
 * responses, the request type and an offline VAD timestamp. setDialogId re-targets the object to a
 * new dialog and engine, wiping flags and the stored ASR final, so flags set before that call are
 * lost. Flag and dialog access is synchronized; the other fields are plain reads and writes.
 */
package com.xiaomi.ai.offline.state;

import android.util.Pair;

import com.xiaomi.ai.api.SpeechRecognizer;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.offline.core.SpeechEngineImpl;
import com.xiaomi.ai.offline.data.Response;
import com.xiaomi.ai.offline.log.SLogger;

import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RequestState {

    public static final String TAG = "RequestState-";
    /**
     * EnumMap keyed by Flags; a flag never set has no entry, so getBooleanFlag returns null for it
     * while getFlag returns false.
     */
    private final Map<Flags, Boolean> mFlagMap = new EnumMap<>(Flags.class);
    /**
     * getCacheInst returns this live list itself, and setDialogId leaves it untouched, so cached
     * entries survive a dialog change.
     */
    private final List<Pair<Response, Boolean>> cacheInst = new LinkedList<>();
    private final StateMachine<State, String> machine;
    private String dialogId = "";
    /**
     * Log tag; the four-argument constructor replaces the suffix with the request count, e.g.
     * count "3" gives "RequestState-3".
     */
    private String tag = TAG + "main";
    private Instruction<SpeechRecognizer.RecognizeResult> asrFinal = null;
    private SpeechEngineImpl engine;
    private RequestType mRequestType = RequestType.ParallelAsrRequest;
    private long mOfflineVadTimestamp;

    public RequestState(StateMachine<State, String> machine) {
        this.machine = machine;
    }

    public RequestState(String dialogId, String mRequestCount, SpeechEngineImpl engine,
                        StateMachine<State, String> machine) {
        this.machine = machine;
        this.engine = engine;
        this.dialogId = dialogId;
        tag = TAG + mRequestCount;
    }

    public Instruction<SpeechRecognizer.RecognizeResult> getAsrFinal() {
        return asrFinal;
    }

    /**
     * Unlike getFlag, this keeps unset distinct from false by returning null when the flag has no
     * entry.
     */
    public synchronized Boolean getBooleanFlag(Flags flag) {
        return mFlagMap.get(flag);
    }

    public List<Pair<Response, Boolean>> getCacheInst() {
        return cacheInst;
    }

    public synchronized String getDialogID() {
        return dialogId;
    }

    public SpeechEngineImpl getEngine() {
        return engine;
    }

    public synchronized boolean getFlag(Flags flag) {
        return Boolean.TRUE.equals(mFlagMap.get(flag));
    }

    public StateMachine<State, String> getMachine() {
        return machine;
    }

    public long getOfflineVadTimestamp() {
        return mOfflineVadTimestamp;
    }

    public RequestType getRequestType() {
        return mRequestType;
    }

    public void setAsrFinal(Instruction<SpeechRecognizer.RecognizeResult> asrFinal) {
        this.asrFinal = asrFinal;
    }

    /**
     * Clears every flag and the ASR final for the new dialog, but keeps the request type, VAD
     * timestamp, cached responses and log tag.
     */
    public synchronized void setDialogId(String dialogId, SpeechEngineImpl engine) {
        SLogger.d(tag, "setDialogId: " + dialogId);
        this.dialogId = dialogId;
        this.engine = engine;
        mFlagMap.clear();
        asrFinal = null;
    }

    public synchronized void setFlag(Flags flag, boolean value) {
        SLogger.d(tag, "setFlag: " + flag + " : " + value + ", " + dialogId);
        mFlagMap.put(flag, value);
    }

    public void setOfflineVadTimestamp(long mOfflineVadTimestamp) {
        this.mOfflineVadTimestamp = mOfflineVadTimestamp;
    }

    public void setRequestType(RequestType mRequestType) {
        this.mRequestType = mRequestType;
    }

    public enum Flags {
        OnlineFirstAsrPartial,
        WeakNet,
        GetOfflineAsrFinal,
        OnlineNlpWithOfflineAsr,
        WithOnlineTts,
        OnlineAsrFinalIsEmpty,
        OfflineAsrFinalIsEmpty,

        NlpIsOffline,
        Rejected,
        EarlierChecked,
        OfflineNlpIsEarlier,

        DialogChecked,
        DisableWeakNetNlpRequest,

        OnlyUseOnline,
    }

    public enum RequestType {
        ParallelAsrRequest, ParallelNlpRequest,
        ParallelTtsRequest, OfflineAsrRequest,
        OfflineNlpRequest, OfflineTtsRequest
    }

    public enum State {
        Ready,
        ASR,
        NLP,
        NLP_TTS,
        StreamTTS,
        UrlTTS,
        Finish,
        RelayOnline,
        Duplex,
        Error,
    }

    /**
     * Signal names for the StateMachine's String signal type; the private constructor keeps this a
     * holder of constants only.
     */
    public static class CustomSignal {

        public static final String AsrFinal = "Custom.AsrFinal";
        public static final String DuplexAsr = "Custom.DuplexContinue";
        public static final String NewRequest = "Custom.NewRequest";

        public static final String OfflineNlpEvent = "Custom.OfflineNlpEvent";
        public static final String StreamSpeak = "Custom.StreamSpeak";
        public static final String OtherEvent = "Custom.OtherEvent";

        public static final String UrlSpeak = "Custom.UrlSpeak";
        public static final String NlpDisable = "Custom.NlpDisable";
        public static final String Exception = "Custom.Exception";

        private CustomSignal() {
        }
    }

}
