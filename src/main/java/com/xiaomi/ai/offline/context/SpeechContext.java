/*
 * Stores contexts by full name in a concurrent map that one of two update paths keeps current,
 * chosen by a flag fixed at construction. A global instance changes only on
 * General.UpdateGlobalContexts events, through deletions followed by creates or updates. A
 * temporary instance is rebuilt on each new recognition, NLP or synthesis request and edited by
 * General.ContextUpdate events. mergeContext combines one global and one temporary instance, and
 * the temporary entry wins on any shared name.
 */
package com.xiaomi.ai.offline.context;

import com.xiaomi.ai.api.General;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.offline.session.EngineSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/*
 Holds either global contexts or temporary (per-request) contexts,
 depending on mIsGlobalContext.
*/
public class SpeechContext {

    private static final String TAG = "SpeechContext";

    /**
     * Decides which path updateContext takes; mergeContext also requires the two instances to
     * differ in this flag.
     */
    private final boolean mIsGlobalContext;
    /**
     * Keyed by full name, so a later context with the same name replaces the earlier one.
     */
    private final Map<String, Context> mContextMap = new ConcurrentHashMap<>();
    /**
     * Full names in this set are skipped whenever a request's contexts are copied into a temporary
     * map.
     */
    private final Set<String> mIgnoreContext = new HashSet<>();

    public SpeechContext(boolean isGlobalContext) {
        mIsGlobalContext = isGlobalContext;
    }

    /**
     * Every event except General.UpdateGlobalContexts is ignored. Deletions run before creations,
     * so an item that is both deleted and created in one event ends up present with its new value.
     */
    private void updateGlobalContext(Event<?> eventMsg) {
        if (!"General.UpdateGlobalContexts".equals(eventMsg.getFullName())) {
            return;
        }

        General.UpdateGlobalContexts updateGlobalContexts = (General.UpdateGlobalContexts) eventMsg.getPayload();
        if (updateGlobalContexts.getDeleteItems().isPresent()) {
            for (General.ContextDeleteItem deleteItem : updateGlobalContexts.getDeleteItems().get()) {
                // The delete key is built as namespace + '.' + name and must equal the full name
                // used as the map key, or nothing is removed.
                String fullName = deleteItem.getNamespace() + '.' + deleteItem.getName();
                mContextMap.remove(fullName);
            }
        }
        // update all context
        if (updateGlobalContexts.getCreateOrUpdateItems().isPresent()) {
            for (Context context : updateGlobalContexts.getCreateOrUpdateItems().get()) {
                mContextMap.put(context.getFullName(), context);
            }
        }
    }

    private void updateTemporaryContext(Event<?> speechRequest) {
        SLogger.d(TAG, "updateTemporaryContext:" + speechRequest);

        String fullName = speechRequest.getFullName();

        // These four request events start a fresh temporary set. The map is emptied and refilled
        // from the request's own contexts, so nothing from the previous request carries over.
        if ("SpeechRecognizer.Recognize".equals(fullName)
                || "SpeechRecognizer.DuplexRecognizeStarted".equals(fullName)
                || "Nlp.Request".equals(fullName)
                || "SpeechSynthesizer.Synthesize".equals(fullName)) {
            mContextMap.clear();
            for (Context context : speechRequest.getContexts()) {
                if (mIgnoreContext.contains(context.getFullName())) {
                    continue;
                }
                // Only on this path is the offline session context passed through
                // EngineSession.completeSessionContext before it is stored. The ContextUpdate path
                // below stores it as received.
                if ("Nlp.OfflineSession".equals(context.getFullName())) {
                    context = EngineSession.completeSessionContext(context);
                }
                mContextMap.put(context.getFullName(), context);
            }
        } else if ("General.ContextUpdate".equals(fullName)) {
            General.ContextUpdate contextUpdate = (General.ContextUpdate) speechRequest.getPayload();
            // The update is incremental only when the flag is present and true; an absent or false
            // flag takes the full-replace branch.
            if (contextUpdate.isEnableIncrementalUpdate().isPresent()
                    && Boolean.TRUE.equals(contextUpdate.isEnableIncrementalUpdate().get())) {
                if (contextUpdate.getDeleteItems().isPresent()) {
                    for (General.ContextDeleteItem deleteItem : contextUpdate.getDeleteItems().get()) {
                        String deleteName = deleteItem.getNamespace() + '.' + deleteItem.getName();
                        mContextMap.remove(deleteName);
                    }
                }
            } else {
                // A full replace keeps the stored offline session across the clear. If the update
                // carries its own Nlp.OfflineSession, the loop below overwrites it.
                Context context = mContextMap.get("Nlp.OfflineSession");
                mContextMap.clear();
                if (context != null)
                    mContextMap.put(context.getFullName(), context);
            }
            // put all update data
            for (Context context : speechRequest.getContexts()) {
                if (mIgnoreContext.contains(context.getFullName())) {
                    continue;
                }
                mContextMap.put(context.getFullName(), context);
            }
        }
    }

    public synchronized void clear() {
        mContextMap.clear();
    }

    /**
     * Returns a new list that callers may change freely. Element order follows ConcurrentHashMap
     * iteration, not insertion.
     */
    public synchronized List<Context> getContextList() {
        List<Context> back = new ArrayList<>();
        for (Map.Entry<String, Context> contextEntry : mContextMap.entrySet()) {
            back.add(contextEntry.getValue());
        }
        SLogger.d(TAG, "getContextList: size=" + back.size() + ", global=" + mIsGlobalContext);
        return back;
    }

    /**
     * Needs one global and one temporary instance, in either order; two of the same kind log an
     * error and give an empty list. On a shared full name the temporary entry wins. For example,
     * global {A:g1, B:g2} merged with temp {B:t2, C:t3} gives g1, t2 and t3 in map order, never
     * g2.
     */
    public synchronized List<Context> mergeContext(SpeechContext temporaryContext) {
        List<Context> back = new ArrayList<>();

        if (temporaryContext.mIsGlobalContext == mIsGlobalContext) {
            SLogger.e(TAG, "mergeContext: only support global and temp context merge");
            return back;
        }

        //temp has higher priority
        for (Map.Entry<String, Context> globalContextEntry : mContextMap.entrySet()) {
            // The flag checks in both loops decide which side drops the duplicate. When this
            // instance is global, the first loop skips it; when this instance is temporary, the
            // second loop does.
            if (temporaryContext.mContextMap.containsKey(globalContextEntry.getKey())
                    && !(temporaryContext.mIsGlobalContext)) {
                continue;
            }
            back.add(globalContextEntry.getValue());
        }

        for (Map.Entry<String, Context> contextEntry : temporaryContext.mContextMap.entrySet()) {
            if (mContextMap.containsKey(contextEntry.getKey()) && !mIsGlobalContext) {
                continue;
            }

            back.add(contextEntry.getValue());
        }

        return back;
    }

    public synchronized void updateContext(Event<?> payload) {
        if (mIsGlobalContext) {
            updateGlobalContext(payload);
        } else {
            updateTemporaryContext(payload);
        }
    }

    /**
     * Removes only the offline session entry and leaves all other contexts in place.
     */
    public void clearSession() {
        mContextMap.remove("Nlp.OfflineSession");
    }
}
