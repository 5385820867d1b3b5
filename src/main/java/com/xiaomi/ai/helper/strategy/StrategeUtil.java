/*
 * Three yes/no checks on query repetition, n-best membership and reject state; each logs its
 * positive case and returns false if its check throws.
 */
package com.xiaomi.ai.helper.strategy;

import com.xiaomi.ai.helper.entity.RejectType;

import java.util.AbstractMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StrategeUtil {
    private static final Logger logger = LoggerFactory.getLogger(StrategeUtil.class);

    /**
     * True when the query repeats the previous one; StringUtils.equals treats two nulls as equal,
     * so two missing queries also count as a repeat.
     */
    public static Boolean processContinueSameQuery(String previous_query, String query) {
        try {
            if (StringUtils.equals(previous_query, query)) {
                logger.info("Continuous Same query, query:{}", query);
                return true;
            }
        } catch (Exception e) {
            logger.error("process ContinueSameQuery error, e:", e);
        }
        return false;
    }

    /**
     * True as soon as any n-best candidate text equals the query; an empty list gives false, and a
     * null query matches a null candidate key.
     */
    public static Boolean processGramNbest(String query, List<AbstractMap.SimpleImmutableEntry<String, Float>> listConfidences) {
        try {
            AbstractMap.SimpleImmutableEntry confidenceEntity;
            if(listConfidences.size() > 0) {
                for(int i = 0; i < listConfidences.size(); i++){
                    confidenceEntity = listConfidences.get(i);
                    String key = (String)confidenceEntity.getKey();
                    if (StringUtils.equals(query, key)) {
                        logger.info("processGramNbest, query:{}, confidenceEntity:{}", query, confidenceEntity.toString());
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            logger.error("process processGramNbest error, e:", e);
        }
        return false;
    }

    /*
    拒识且各轮意图都相同时返回 true
    */
    public static Boolean processTwoRoundsRejectExit(RejectType rejectType, boolean intentIdsAllSame) {
        // True only for a REJECT result when every round had the same intent; any other reject
        // type, or differing intents, gives false.
        try {
            if((rejectType == RejectType.REJECT) && intentIdsAllSame == true) {
                logger.info("Two Rounds Reject Exit");
                return true;
            }
        } catch (Exception e) {
            logger.error("process TwoRoundsRejectExit error, e:", e);
        }
        return false;
    }
}
