/*
 * Uses the default ASR acceptance test and, after choosing, marks each intention to wait for the
 * online result with timeout 600.
 */
package com.xiaomi.ai.edge.strategy;

import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.model.Intention;

/**
 * mobile app 离线域策略
 */
public class OfflineDomainStrategyForMobileApp extends OfflineDomainStrategyDefault {
    @Override
    public void postProcessOfIntention(Intention intention, EdgeRequestProps requestProps) {
        fillFieldOfSuggestWaitingOnline(intention, true, 600);
    }
}
