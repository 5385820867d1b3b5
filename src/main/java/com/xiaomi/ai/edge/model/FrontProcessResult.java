/*
 * Mutable holder for one request's pre-processing output: the look-and-talk intention, the
 * arbitrator result, the request properties and a tracking JSON node. Every field starts null
 * until its setter is called.
 */
package com.xiaomi.ai.edge.model;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.edge.common.model.EdgeArbitrator;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;

public class FrontProcessResult {
    private EdgeIntention lookAndTalkIntention;
    private EdgeArbitrator.Result arbitratorResult;
    private EdgeRequestProps request;
    /**
     * Jackson object node kept by reference, so changes made through the node returned by the
     * getter show up here.
     */
    private ObjectNode trackInfo;

    public EdgeArbitrator.Result getArbitratorResult() {
        return arbitratorResult;
    }

    public EdgeIntention getLookAndTalkIntention() {
        return lookAndTalkIntention;
    }

    public EdgeRequestProps getRequest() {
        return request;
    }

    public ObjectNode getTrackInfo() {
        return trackInfo;
    }

    public void setArbitratorResult(EdgeArbitrator.Result arbitratorResult) {
        this.arbitratorResult = arbitratorResult;
    }

    public void setLookAndTalkIntention(EdgeIntention lookAndTalkIntention) {
        this.lookAndTalkIntention = lookAndTalkIntention;
    }

    public void setRequest(EdgeRequestProps request) {
        this.request = request;
    }

    public void setTrackInfo(ObjectNode trackInfo) {
        this.trackInfo = trackInfo;
    }
}
