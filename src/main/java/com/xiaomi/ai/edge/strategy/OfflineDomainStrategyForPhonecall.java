/*
 * Keeps the default acceptance test but always asks the intention to wait for the online result,
 * taking the wait length from the ASR score.
 */
package com.xiaomi.ai.edge.strategy;

import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.model.Intention;

/**
 * phone call offline domain strategy
 */
public class OfflineDomainStrategyForPhonecall extends OfflineDomainStrategyDefault {

    /**
     * Read from the shared config when the instance is built; it falls back to 0.67 when the key
     * is missing or the config failed to load.
     */
    private double asrThresholdOfNotWattingOnline =
            EdgeConfigStrategy.getInstance().getConfigJS().optDouble("phonecall_asr_threshold_not_waiting_online", 0.67);

    @Override
    public void postProcessOfIntention(Intention intention, EdgeRequestProps requestProps) {
        // Example: with the default threshold, a score of 0.7 gives timeout 600 and a score of 0.5
        // gives 2000.
        if (requestProps.getAsrScore() >= asrThresholdOfNotWattingOnline) {
            fillFieldOfSuggestWaitingOnline(intention, true, 600);
        } else {
            // waiting online of long time
            fillFieldOfSuggestWaitingOnline(intention, true, 2000);
        }
    }
}
