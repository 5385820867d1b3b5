/*
 * Finds the offline session entry among the request contexts and pulls data from its first item.
 * Both methods scan for the first context whose full name is "Nlp.OfflineSession", cast its
 * payload to Nlp.OfflineSession and read only data item 0; later matching contexts are never
 * examined. getLatestIRelation also parses that item's intention JSON into intents and returns the
 * first one, while getSessionItem returns the item itself. A null list, no matching context or
 * missing data yields null.
 */
package com.xiaomi.ai.edge.util;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.intent.IntentUtils;
import com.xiaomi.ai.api.intent.Intention;
import com.xiaomi.ai.api.intent.IntentsWithRelation;
import com.xiaomi.common.Optional;

import java.util.List;
import java.util.Objects;

public class ContextUtils {

    /**
     * 获取会话中最新的IRelation
     */
    public static Intention getLatestIRelation(List<Context> list) throws Exception {
        if (list == null) {
            return null;
        }
        for(Context context: list){
            if (Objects.equals(context.getFullName(), "Nlp.OfflineSession")) {
                Nlp.OfflineSession offlineSession = (Nlp.OfflineSession) context.getPayload();
                if (offlineSession.getData()!=null && !offlineSession.getData().isEmpty()) {
                    // An absent intention returns null before any parsing is attempted.
                    Optional<ObjectNode> iRelation = offlineSession.getData().get(0).getIntention();
                    if (!iRelation.isPresent()) {
                        return null;
                    }
                    // Failures from parsing reach the caller through the method's throws Exception
                    // clause.
                    IntentsWithRelation iRelationData = IntentUtils.readIntentsWithRelation(iRelation.get());
                    if (iRelationData.intents().isEmpty()) {
                        return null;
                    }
                    // Only the first parsed intent is returned; any further intents are ignored.
                    return iRelationData.intents().get(0);
                }
                // The first matching context ends the search even when its data is null or empty,
                // so the result is then null.
                break;
            }
        }
        return null;
    }

    /**
     * 获取Nlp.OfflineSessionItemInfo
     */
    public static Nlp.OfflineSessionItemInfo getSessionItem(List<Context> list) {
        if (list == null) {
            return null;
        }
        for(Context context: list){
            if (Objects.equals(context.getFullName(), "Nlp.OfflineSession")) {
                Nlp.OfflineSession offlineSession = (Nlp.OfflineSession) context.getPayload();
                if (offlineSession.getData() != null && !offlineSession.getData().isEmpty()) {
                    return offlineSession.getData().get(0);
                }
                break;
            }
        }
        return null;
    }
}
