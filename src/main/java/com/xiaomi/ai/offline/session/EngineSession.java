/*
 * Buffers the instructions of one dialog turn and, when the turn finishes, turns them into the
 * offline NLP session sent with the next query. handleInstruction collects instructions until
 * Dialog.Finish or Nlp.FinishAnswer. updateSession then filters them, takes the intent and dialog
 * states from Nlp.IntentsWithRelation and the request id from Nlp.StartAnswer, and stores one
 * item. getSpeechSession hands that item out for 30 minutes, and only when the caller's flag is
 * set or the last turn used offline NLP. The class has no locking, so the buffer and session must
 * be used from one thread at a time.
 */
package com.xiaomi.ai.offline.session;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.SpeechRecognizer;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.common.ContextPayload;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.offline.core.SpeechEngineImpl;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.offline.utils.OptionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * session 记录器
 */
public class EngineSession {
    private static final String TAG = "EngineSession";
    /**
     * Session lifetime: 1,800,000 ms, which is 30 minutes.
     */
    private static final long SESSION_OUT_OF_DATA = 1800000L;
    /**
     * With 1, each new turn replaces the previous one instead of adding to a history.
     */
    private static final int MAX_HISTORY_RECORD = 1;

    /**
     * Set from the header of the last Nlp.StartAnswer and used as a condition for returning the
     * session.
     */
    private boolean mLastQueryUseOfflineNlp = false;
    private long sessionTime = 0;
    private final List<Instruction<?>> mInstructions = new ArrayList<>();
    private final Nlp.OfflineSession mOfflineSession = new Nlp.OfflineSession();


    public EngineSession() {
        mOfflineSession.setData(new ArrayList<>());
    }

    /**
     * 离线nlp默认session
     */
    public static Context<Nlp.OfflineSession> completeSessionContext(Context<Nlp.OfflineSession> session) {
        // Only the first stored item is completed, in place, and the same session object is
        // returned.
        Nlp.OfflineSession sessionData = session.getPayload();
        if (sessionData.getData().isEmpty()) {
            return session;
        }
        Nlp.OfflineSessionItemInfo localSession = sessionData.getData().get(0);
        if (!localSession.getInstructions().isPresent()) {
            return session;
        }
        // Items built by updateSession(List) hold no Nlp.IntentsWithRelation because isNeeded
        // drops it, so for those the loop finds nothing.
        List<Instruction<?>> ins = APIUtils.readInstructions(localSession.getInstructions().get());
        for (Instruction<?> i : ins) {
            if (!"Nlp.IntentsWithRelation".equals(i.getFullName())) {
                continue;
            }
            Nlp.IntentsWithRelation r = (Nlp.IntentsWithRelation) i.getPayload();
            // Missing or empty states are taken from the intent, with an empty list when the
            // intent has none. States that are already present are kept.
            if (!localSession.getDialogStates().isPresent() || localSession.getDialogStates().get().isEmpty()) {
                SLogger.d(TAG, "use intent dialog state");
                localSession.setDialogStates(OptionUtil.getOrDefault(r.getDialogStates(), Collections.emptyList()));
            }
            if (!localSession.getParserScoreDialogStates().isPresent()
                    || localSession.getParserScoreDialogStates().get().isEmpty()) {
                localSession.setParserScoreDialogStates(OptionUtil.getOrDefault(r.getParserScoreDialogStates(), Collections.emptyList()));
            }
            break;
        }
        return session;
    }

    /**
     * 过滤 session 相关信息
     *
     * @param ins 指令
     * @return 是否保留
     */
    private boolean isNeeded(Instruction<?> ins) {
        switch (ins.getFullName()) {
            case "Nlp.FinishAnswer":
            case "Nlp.StartAnswer":
            case "Nlp.IntentsWithRelation":
            case "SpeechRecognizer.StopCapture":
            case "SpeechSynthesizer.FinishSpeakStream":
            case "Dialog.Finish":
                return false;
            case "SpeechRecognizer.RecognizeResult":
                // Interim recognition results are dropped and only the final one is kept.
                return ((SpeechRecognizer.RecognizeResult) ins.getPayload()).isFinal();
            default:
                return true;
        }
    }

    /**
     * The flag is passed straight through as getSpeechSession's mUseWakeUpIntent; the result is
     * null whenever that method returns null.
     */
    public Context<ContextPayload> getSessionContext(boolean clearSession) {
        Nlp.OfflineSession session = getSpeechSession(clearSession);
        return session == null ? null : APIUtils.buildContext(session);
    }

    public Nlp.OfflineSession getSpeechSession(boolean mUseWakeUpIntent) {
        // The empty check comes first, so the initial sessionTime of 0 is never measured.
        if (mOfflineSession.getData() == null || mOfflineSession.getData().isEmpty()) {
            return null;
        }
        // For example, a session stored 31 minutes ago gives 1,860,000 > 1,800,000 and is not
        // returned.
        long sessionDelta = System.currentTimeMillis() - sessionTime;
        //session过期则不返回
        if (sessionDelta > SESSION_OUT_OF_DATA) {
            return null;
        }
        if (mUseWakeUpIntent) {
            return mOfflineSession;
        }
        if (mLastQueryUseOfflineNlp) {
            return mOfflineSession;
        }
        return null;
    }

    public void handleInstruction(Instruction<?> i, SpeechEngineImpl engine) {
        // The finishing instruction itself is buffered too, but isNeeded drops it when the session
        // is built.
        mInstructions.add(i);
        if ("Dialog.Finish".equals(i.getFullName()) || "Nlp.FinishAnswer".equals(i.getFullName())) {
            // Construct last session
            updateSession(mInstructions, null, engine);
            mInstructions.clear();
        }
    }

    /**
     * The passed list is only read; handleInstruction clears its buffer afterwards.
     */
    public void updateSession(List<Instruction<?>> mInstructions, String mGlobalValueDomain,
                              SpeechEngineImpl engine) {
        Nlp.OfflineSessionItemInfo sessionItemInfo = new Nlp.OfflineSessionItemInfo();
        List<Instruction<?>> instructionList = new ArrayList<>();
        String mRequestId = "";
        // Construct last session
        for (Instruction<?> i : mInstructions) {
            switch (i.getFullName()) {
                case "Nlp.IntentsWithRelation":
                    Nlp.IntentsWithRelation intentsWithRelation = (Nlp.IntentsWithRelation) i.getPayload();
                    sessionItemInfo.setIntention(intentsWithRelation.getIntent());
                    sessionItemInfo.setDialogStates(OptionUtil.getOrDefault(intentsWithRelation.getDialogStates(), null));
                    sessionItemInfo.setParserScoreDialogStates(
                            OptionUtil.getOrDefault(intentsWithRelation.getParserScoreDialogStates(), null));
                    break;
                case "Nlp.StartAnswer":
                    // If several StartAnswer instructions appear, the last one sets the flag and
                    // the request id.
                    mLastQueryUseOfflineNlp = OptionUtil.getOrDefault(i.getHeader().getIsOffline(), false);
                    SLogger.d(TAG, "updateSession: mUseOfflineNlpLast=" + mLastQueryUseOfflineNlp);
                    mRequestId = i.getDialogId().isPresent() ? i.getDialogId().get() : "";
                    break;
            }
            if (!isNeeded(i)) {
                continue;
            }
            instructionList.add(i);
        }
        // Without a StartAnswer carrying a dialog id, nothing is stored, although the offline flag
        // may already have changed above.
        if (mRequestId.isEmpty()) {
            return;
        }
        // On a serialization failure the stored session and sessionTime stay as they were.
        try {
            sessionItemInfo.setInstructions(APIUtils.writeInstructions(instructionList));
        } catch (Exception e) {
            SLogger.e(TAG, "writeInstructions failed: " + SLogger.throwableToString(e));
            return;
        }

        sessionItemInfo.setRequestId(mRequestId);
        sessionItemInfo.setAnswer(APIUtils.getObjectMapper().createArrayNode());
        sessionItemInfo.setTimestamp(System.currentTimeMillis());
        // With a domain, the answer becomes [{"domain": value}]; handleInstruction passes null,
        // which leaves the answer empty.
        if (null != mGlobalValueDomain) {
            ArrayNode array = APIUtils.getObjectMapper().createArrayNode();
            ObjectNode node = APIUtils.getObjectMapper().createObjectNode();
            node.put("domain", mGlobalValueDomain);
            array.add(node);
            sessionItemInfo.setAnswer(array);
            sessionItemInfo.setDuplexRejected(false);
        }
        List<Nlp.OfflineSessionItemInfo> offlineSessionItemInfoList = mOfflineSession.getData();
        // Because MAX_HISTORY_RECORD is 1, this empties the list, so after the add it holds
        // exactly the new item.
        while (offlineSessionItemInfoList.size() >= MAX_HISTORY_RECORD) {
            offlineSessionItemInfoList.remove(0);
        }
        offlineSessionItemInfoList.add(sessionItemInfo);
        mOfflineSession.setData(offlineSessionItemInfoList);
        // Restarts the 30-minute window that getSpeechSession checks.
        sessionTime = System.currentTimeMillis();
        //更新session时清除引擎上下文中的session
        engine.getEngineContext().getGlobalContext().clearSession();
        engine.getEngineContext().getTempContext().clearSession();
    }

    public void updateSession(Nlp.OfflineSession session) {
        // Replaces the stored items with the given session's data and restarts the expiry window.
        // The offline flag and the buffer are left unchanged.
        mOfflineSession.setData(session.getData());
        sessionTime = System.currentTimeMillis();
    }

    public void clear()
    {
        // Drops only the pending turn buffer; the stored session stays.
        mInstructions.clear();
    }

    public boolean lastIsOffline()
    {
        return mLastQueryUseOfflineNlp;
    }

    public void resetSession() {
        // Empties the stored items, so getSpeechSession returns null until the next update.
        mOfflineSession.getData().clear();
    }
}
