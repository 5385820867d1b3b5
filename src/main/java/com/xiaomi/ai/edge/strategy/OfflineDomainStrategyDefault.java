package com.xiaomi.ai.edge.strategy;

import com.xiaomi.ai.edge.common.model.EdgeNetworkType;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.model.Intention;

public class OfflineDomainStrategyDefault implements OfflineDomainStrategy {
    /**
     * Both thresholds default to 0.6, and a score equal to a threshold is accepted.
     */
    private double thresholdOfAsrConfidenceWhenOffline = 0.6;

    private double thresholdOfAsrConfidenceWhenOnline = 0.6;

    public OfflineDomainStrategyDefault() {
    }

    public OfflineDomainStrategyDefault(double thresholdOfAsrConfidenceWhenOffline, double thresholdOfAsrConfidenceWhenOnline) {
        this.thresholdOfAsrConfidenceWhenOffline = thresholdOfAsrConfidenceWhenOffline;
        this.thresholdOfAsrConfidenceWhenOnline = thresholdOfAsrConfidenceWhenOnline;
    }

    /**
     * Switch function for edge domain's strategy
     * Input param include asrScore, requestEnv
     * @param edgeRequestProps EdgeRequestProps object, required
     * @return accept or not
     */
    public boolean acceptAsrResult(EdgeRequestProps edgeRequestProps) {
        boolean accept = true;
        double asrScore = edgeRequestProps.getAsrScore();
        // A null request env counts as online, so the online threshold applies.
        if (hasNetworkOfflineMark(edgeRequestProps.getRequestEnv())) {
            // offline
            if (!(asrScore >= thresholdOfAsrConfidenceWhenOffline)) {
                accept = false;
            }
        } else if (!(asrScore >= thresholdOfAsrConfidenceWhenOnline)) {
            // online
            accept = false;
        }
        return accept;
    }

    /**
     * Post process for intention after getting it
     * @param intention EdgeIntention to be got
     * @param edgeRequestProps request params
     */
    public void postProcessOfIntention(Intention intention, EdgeRequestProps edgeRequestProps) {
    }

    /**
     * Fill the fields of suggesting waiting timeout in Intention
     * @param intention EdgeIntention need to be set
     * @param needWaitingOnline whether need online regularize
     * @param waitingTimeout time out if has need of waiting for online result of long time
     */
    protected void fillFieldOfSuggestWaitingOnline(Intention intention, boolean needWaitingOnline, int waitingTimeout) {
        // A null intention is ignored.
        if (intention != null) {
            intention.setWaitingOnline(needWaitingOnline);
            // The timeout is written only when waiting is requested. With false, any earlier
            // timeout on the intention stays unchanged.
            if (needWaitingOnline) {
                intention.setWaitingTimeout(waitingTimeout);
            }
        }
    }

    /**
     * Judge edge requestEnv param is offline
     * @param edgeRequestEnv request environment params
     * @return offline or not
     */
    protected boolean hasNetworkOfflineMark(EdgeRequestEnv edgeRequestEnv) {
        // Only an explicit OFFLINE network type counts; any other type, or a null env, is treated
        // as online.
        return edgeRequestEnv != null && edgeRequestEnv.getDevice().getNetworkType() == EdgeNetworkType.OFFLINE;
    }
}
