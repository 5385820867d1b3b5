/*
 * Contract for per-domain offline handling: acceptAsrResult decides whether a request's ASR result
 * is trusted, and postProcessOfIntention adjusts the chosen intention afterward.
 */
package com.xiaomi.ai.edge.strategy;

import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.model.Intention;

public interface OfflineDomainStrategy {
    boolean acceptAsrResult(EdgeRequestProps edgeRequestProps);

    void postProcessOfIntention(Intention intention, EdgeRequestProps edgeRequestProps);
}
