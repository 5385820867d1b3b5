/*
 * Decides whether a duplex request is accepted or rejected by checking rules in a fixed order, and
 * the first rule that fires wins. The order is: the same query as the previous turn, then
 * exact-match accept and reject query lists, then accept and reject intention rules. Each check
 * returns a RejectionEntity whose effective flag says whether a rule decided. A non-effective
 * result means the caller should move on. When no rule fires, or any step throws, a non-effective
 * ACCEPT bypass is returned.
 */
package com.xiaomi.ai.utils;

import com.xiaomi.ai.api.intent.Intention;
import com.xiaomi.ai.api.intent.IntentsWithRelation;
import com.xiaomi.ai.api.intent.Slot;
import com.xiaomi.ai.entity.SemanticRejectionRequest;
import com.xiaomi.ai.entity.common.ContextRequest;
import com.xiaomi.ai.entity.common.RejectionEntity;
import com.xiaomi.ai.entity.data.DataEntity;
import com.xiaomi.ai.entity.data.IntentionConfig;
import com.xiaomi.ai.entity.data.IntentionEntity;
import com.xiaomi.ai.entity.data.QueryConfig;
import com.xiaomi.aiservice.thrift.duplex.rejection.service.RejectionType;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SemanticUtil {

    private static Logger LOGGER = LoggerFactory.getLogger(DataUtil.class);

    /**
     * 获取拒识结果
     *
     * @param request
     * @return
     */
    public static RejectionEntity process(SemanticRejectionRequest request, DataEntity dataEntity, ContextRequest contextRequest) {

        try {
            //1. 连续同语义判断
            Boolean continueSameQuery = StrategeUtil.processContinueSameQuery(contextRequest.getQuery(), request.getEdgeRequestProps().getQuery());
            if (continueSameQuery) {
                return new RejectionEntity(true, RejectionType.ACCEPT);
            }

            //2. 语音接受，拒识名单判断
            RejectionEntity queryRejectionType = processQuery(request.getEdgeRequestProps().getQuery(), dataEntity);
            if (queryRejectionType.isEffective()) {
                return queryRejectionType;
            }

            //3. 接受，拒识语义判断
            RejectionEntity intentionRejectionType = processIntention(request.getEdgeIntention().getIntentsWithRelation(), dataEntity, contextRequest);
            if (intentionRejectionType.isEffective()) {
                return intentionRejectionType;
            }

        } catch (Exception e) {
            LOGGER.error("process failure! exception:{}", e);
        }
        //4. bypass
        return new RejectionEntity(false, RejectionType.ACCEPT);
    }

    /**
     * Only the first intention is checked. The accept list is tried before the reject list, so an
     * intention that matches both is accepted.
     */
    public static RejectionEntity processIntention(IntentsWithRelation intentsWithRelation, DataEntity dataEntity, ContextRequest contextRequest) {
        try {
            if (intentsWithRelation == null) {
                return new RejectionEntity(false, RejectionType.ACCEPT);
            }

            List<Intention> intentions = intentsWithRelation.intents();
            IntentionConfig intentionConfig = dataEntity.getIntentionConfig();

            if (intentions == null || intentions.size() <= 0) {
                return new RejectionEntity(false, RejectionType.ACCEPT);
            }

            Intention intention = intentions.get(0);
            // Without an intention config there are no rules, so the result falls through to the
            // non-effective bypass.
            if (intentionConfig != null) {

                RejectionEntity acceptResult = processIntention(intentionConfig.getAcceptIntentList(), intention, contextRequest, RejectionType.ACCEPT);
                if (acceptResult.isEffective()) {
                    return acceptResult;
                }
                RejectionEntity rejectResult = processIntention(intentionConfig.getRejectIntentList(), intention, contextRequest, RejectionType.REJECT);
                if (rejectResult.isEffective()) {
                    return rejectResult;
                }
            }

        } catch (Exception e) {
            LOGGER.error("processIntention failure! exception:{}", e);
        }
        return new RejectionEntity(false, RejectionType.ACCEPT);
    }

    /**
     * Exact, case-sensitive whole-string matching; the accept list is checked first, so a query in
     * both lists is accepted. A blank query is never matched.
     */
    public static RejectionEntity processQuery(String query, DataEntity dataEntity) {

        try {

            // A null query config throws on the list lookup below; the catch turns that into the
            // bypass result.
            QueryConfig queryConfig = dataEntity.getQueryConfig();
            if (!StringUtils.isNotBlank(query)) {
                return new RejectionEntity(false, RejectionType.ACCEPT);
            }
            if (queryConfig.getAcceptQueryList().contains(query)) {
                return new RejectionEntity(true, RejectionType.ACCEPT);
            }
            if (queryConfig.getRejectQueryList().contains(query)) {
                return new RejectionEntity(true, RejectionType.REJECT);
            }

        } catch (Exception e) {
            LOGGER.error("processQuery failure! exception:{}", e);
        }

        return new RejectionEntity(false, RejectionType.ACCEPT);
    }


    /**
     * Scans config entries in list order. An entry applies when its sub-category, name and
     * isWakeUp string all equal the intention's. It then fires as soon as any one of its
     * configured slots equals the intention's slot of the same key. For example, config slots
     * {object: "tv"} and an intention slot object with value "tv" give an effective result of
     * acceptType. An entry with no configured slots can never fire.
     */
    private static RejectionEntity processIntention(List<IntentionEntity> intentionEntityList, Intention intention, ContextRequest contextRequest, RejectionType acceptType) {
        try {
            for (int i = 0; i < intentionEntityList.size(); i++) {
                IntentionEntity intentEntity = intentionEntityList.get(i);
                // The wake-up value is "true" or "false" from ContextRequest, or null when no
                // RequestState was present; a null only matches a config entry whose isWakeUp is
                // also null.
                if (StringUtils.equals(intentEntity.getSubCategory(), intention.getSubCategory())
                        && StringUtils.equals(intentEntity.getName(), intention.getName())
                        && StringUtils.equals(contextRequest.getWakeUp(), intentEntity.getIsWakeUp())
                ) {
                    Map<String, Object> configMap = intentEntity.getSlots();
                    Map<String, Slot> slotMap = intention.slotMap();

                    for (Map.Entry<String, Object> entry : configMap.entrySet()) {
                        String slotKey = entry.getKey();
                        // Config values are compared as text, so a numeric 1 in the config matches
                        // a slot whose value prints as "1".
                        String slotValue = entry.getValue().toString();
                        if (slotMap.containsKey(slotKey)) {
                            Slot slot = slotMap.get(slotKey);
                            String intentSlotValue = "";
                            try {
                                // A slot whose value cannot be read is logged; that slot is then
                                // compared as the empty string.
                                intentSlotValue = String.valueOf(slot.value());
                            } catch (Exception e) {
                                LOGGER.error("slot parse failure! exception:{}", e);
                            }
                            if (StringUtils.equals(slotValue, intentSlotValue)) {
                                return new RejectionEntity(true, acceptType);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("process failure! exception:{}", e);
        }

        // A non-effective ACCEPT lets the caller go on to the reject list or to the bypass.
        return new RejectionEntity(false, RejectionType.ACCEPT);
    }
}
