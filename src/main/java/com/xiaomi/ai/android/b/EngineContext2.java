/*
 * Keeps one set of request contexts keyed by namespace.name: either the long-lived global set or
 * the per-request temporary set, as chosen by the constructor flag. getContextsForEvent applies
 * the update rule that fits the event and returns a snapshot. mergeContext combines a global
 * instance with a temporary one so that temporary entries override global entries with the same
 * key. Public methods lock on their own instance, and the backing map is a ConcurrentHashMap, so a
 * merge can read the other instance's map without holding its lock.
 */
package com.xiaomi.ai.android.b;

import com.xiaomi.ai.api.General;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.common.ContextPayload;
import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EngineContext2 {
    private final Map<String /* namespace.name */, Context<ContextPayload>> contexts = new ConcurrentHashMap<>();

    /**
     * Selects the update rule in getContextsForEvent and decides which side wins on duplicate keys
     * in mergeContext.
     */
    private final boolean global;

    public EngineContext2(boolean global) {
        this.global = global;
    }

    /**
     * Only General.UpdateGlobalContexts changes the global set; any other event leaves it
     * untouched and just gets a snapshot back.
     */
    private List<Context<ContextPayload>> updateGlobalContexts(Event<?> event) {
        if (!"General.UpdateGlobalContexts".equals(event.getFullName())) {
            return getContexts();
        }

        General.UpdateGlobalContexts payload = (General.UpdateGlobalContexts) event.getPayload();
        // Deletions run before creates, so an item named in both lists ends up present with its
        // new value.
        if (payload.getDeleteItems().isPresent()) {
            for (General.ContextDeleteItem deleteItem : payload.getDeleteItems().get()) {
                contexts.remove(deleteItem.getNamespace() + "." + deleteItem.getName());
            }
        }
        if (payload.getCreateOrUpdateItems().isPresent()) {
            for (Context<ContextPayload> context : payload.getCreateOrUpdateItems().get()) {
                contexts.put(context.getFullName(), context);
            }
        }
        return getContexts();
    }

    private List<Context<ContextPayload>> updateTempContexts(Event<?> event) {
        String fullName = event.getFullName();
        // A new plain or duplex recognition starts a fresh temporary set: whatever the previous
        // request left is dropped and replaced by the event's own contexts.
        if ("SpeechRecognizer.Recognize".equals(fullName) ||
                "SpeechRecognizer.DuplexRecognizeStarted".equals(fullName)) {
            contexts.clear();
            for (Context<ContextPayload> context : event.getContexts()) {
                contexts.put(context.getFullName(), context);
            }
            return getContexts();
        }
        if (!"General.ContextUpdate".equals(fullName)) {
            return getContexts();
        }

        General.ContextUpdate payload = (General.ContextUpdate) event.getPayload();
        // When incremental update is present and true, only the named items are removed and the
        // event's contexts are added on top. If the flag is absent or false, the set is cleared
        // first, so the event's contexts replace it fully. The added contexts come from the event,
        // not from the payload.
        if (payload.isEnableIncrementalUpdate().isPresent() && Boolean.TRUE.equals(payload.isEnableIncrementalUpdate().get())) {
            if (payload.getDeleteItems().isPresent()) {
                for (General.ContextDeleteItem deleteItem : payload.getDeleteItems().get()) {
                    contexts.remove(deleteItem.getNamespace() + "." + deleteItem.getName());
                }
            }
        } else {
            contexts.clear();
        }

        for (Context<ContextPayload> context : event.getContexts()) {
            contexts.put(context.getFullName(), context);
        }
        return getContexts();
    }

    public synchronized List<Context<ContextPayload>> getContexts() {
        // Builds a new list on each call, so callers can add to it without touching the map; the
        // order follows the map's iteration and is not fixed.
        List<Context<ContextPayload>> result = new ArrayList<>();
        for (Map.Entry<String, Context<ContextPayload>> entry : contexts.entrySet()) {
            result.add(entry.getValue());
        }
        Logger.debug("EngineContext", "get context list size: " + result.size() + " global: " + global);
        return result;
    }

    public synchronized List<Context<ContextPayload>> mergeContext(EngineContext2 other) {
        // A merge only works between one global and one temporary instance; two of the same kind
        // yield an empty list.
        if (other.global == this.global) {
            Logger.error("EngineContext", "mergeContext: only support global and temp context merge");
            return new ArrayList<>();
        }

        List<Context<ContextPayload>> result = new ArrayList<>();
        for (Map.Entry<String, Context<ContextPayload>> entry : this.contexts.entrySet()) {
            // An entry of this instance is skipped when the other instance is temporary and holds
            // the same key. Example: global {A, B} merged with temporary {B', C} gives A, B', C,
            // with this instance's kept entries listed first.
            if (other.contexts.containsKey(entry.getKey()) && !other.global) {
                continue;
            }
            result.add(entry.getValue());
        }

        // Mirrors the first loop: an entry of the other instance is dropped only if this instance
        // is temporary and has the same key, so the temporary value wins whichever side calls.
        for (Map.Entry<String, Context<ContextPayload>> entry : other.contexts.entrySet()) {
            if (this.contexts.containsKey(entry.getKey()) && !this.global) {
                continue;
            }
            result.add(entry.getValue());
        }

        return result;
    }

    public synchronized List<Context<ContextPayload>> getContextsForEvent(Event<?> event) {
        if (global) {
            return updateGlobalContexts(event);
        }
        return updateTempContexts(event);
    }
}
