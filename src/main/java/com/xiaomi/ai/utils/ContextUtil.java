/*
 * Turns the request context list into a ContextRequest that holds the wake-up flag, the
 * duplex-rejected flag and the previous query, which SemanticUtil later checks against the current
 * request. Contexts are scanned in list order. A later matching context overwrites fields set by
 * an earlier one. Any failure stops the scan, but the fields filled so far are kept and still
 * returned.
 */
package com.xiaomi.ai.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.xiaomi.ai.api.General;
import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.intent.IntentUtils;
import com.xiaomi.ai.api.intent.Intention;
import com.xiaomi.ai.api.intent.IntentsWithRelation;
import com.xiaomi.ai.entity.common.ContextRequest;
import com.xiaomi.common.Optional;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContextUtil {

    private static Logger LOGGER = LoggerFactory.getLogger(DataUtil.class);

    /**
     * context 数据解析
     *
     * @param contexts
     * @return
     */
    public static ContextRequest process(List<Context> contexts) {
        ContextRequest contextRequest = new ContextRequest();
        try {

            // A null or empty list gives a ContextRequest with no fields set, so later query and
            // wake-up checks compare against null.
            if (contexts == null || contexts.size() <= 0) {
                return contextRequest;
            }
            for (int i = 0; i < contexts.size(); i++) {

                Context context = contexts.get(i);
                // The wake-up flag is stored as the text "true" or "false", because SemanticUtil
                // compares it as a string with the isWakeUp value in the intention config.
                if (StringUtils.equals(context.getName(), Constant.REQUESTSTATE)
                        && StringUtils.equals(context.getNamespace(), Constant.GENERAL)) {
                    General.RequestState requestState = (General.RequestState) context.getPayload();
                    Optional<Boolean> isInitWakeup = requestState.isInitWakeup();
                    if (isInitWakeup.isPresent()) {
                        contextRequest.setWakeUp(isInitWakeup.get().toString());
                    }

                }

                if (StringUtils.equals(context.getName(), Constant.OFFLINESESSION)
                        && StringUtils.equals(context.getNamespace(), Constant.NLP)) {

                    Nlp.OfflineSession offlineSession = (Nlp.OfflineSession) context.getPayload();
                    List<Nlp.OfflineSessionItemInfo> offlineSessions = offlineSession.getData();
                    // A session with no items is skipped, but other contexts are still read.
                    if (offlineSessions == null || offlineSessions.size() <= 0) {
                        continue;
                    }

                    // Only the first session item is used; any other items are ignored.
                    Nlp.OfflineSessionItemInfo firstSessionItem = offlineSessions.get(0);
                    contextRequest.setDuplexRejected(firstSessionItem.isDuplexRejected());
                    // The intention is taken from an Optional and cast to JsonNode; an empty
                    // Optional or a wrong type throws and ends the whole scan in the catch below.
                    IntentsWithRelation relation = IntentUtils.readIntentsWithRelation((JsonNode) firstSessionItem.getIntention().get());
                    List<Intention> intents = relation.intents();
                    if (intents != null && intents.size() > 0) {
                        // The first intent's query becomes the previous query used by
                        // StrategeUtil.processContinueSameQuery.
                        contextRequest.setQuery(intents.get(0).getInfo().getQuery());
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("ContextRequest failure! exception:{}", e);
        }
        return contextRequest;
    }
}
