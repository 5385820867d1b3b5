/*
 * Small decision helpers used by the rejection flow. One reports whether the current query repeats
 * the previous one. The other reports whether a reject should end a two-round dialog. Each returns
 * false when it cannot decide.
 */
package com.xiaomi.ai.utils;

import com.xiaomi.aiservice.thrift.duplex.rejection.service.RejectionType;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StrategeUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(StrategeUtil.class);
    public static Boolean processContinueSameQuery(String query, String edgeQuery) {
        try {
            // Null-safe comparison: two nulls count as the same query, a null and a non-null value
            // do not.
            if (StringUtils.equals(query, edgeQuery)) {
                LOGGER.info("Continuous Same query, query:{}", edgeQuery);
                return true;
            }
        } catch (Exception e) {
            LOGGER.error("process ContinueSameQuery error, e:", e);
        }
        return false;
    }

    /**
     * True only for REJECT together with isTwoRounds; ACCEPT, or a single round, gives false.
     */
    public static Boolean processTwoRoundsRejectExit(RejectionType rejectionType, boolean isTwoRounds) {
        try {
            if (rejectionType == RejectionType.REJECT && isTwoRounds == true) {
                return true;
            }
        } catch (Exception e) {
            LOGGER.error("process TwoRoundsRejectExit error, e:", e);
        }
        return false;
    }
}
