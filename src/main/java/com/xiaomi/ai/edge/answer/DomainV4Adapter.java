/*
 * Lets a domain written against the older JSON-based interface act as a V4 domain. parse turns the
 * old domain's JSON result into an EdgeIntention: it keeps the score, prob and domain, and stores
 * the whole JSON as a Jackson tree. provide later rebuilds a JSONObject from that tree, calls the
 * old domain's provide, and turns the result into an instruction list. Domains.getDomainInstance
 * creates this adapter when a reflected instance is of the older type.
 */
package com.xiaomi.ai.edge.answer;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.edge.common.model.EdgeAnswerResult;
import com.xiaomi.ai.edge.common.model.EdgeDomainAbstract;
import com.xiaomi.ai.edge.common.model.EdgeDomainAbstractV4;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.edge.common.model.Inference;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DomainV4Adapter extends EdgeDomainAbstractV4 {

    EdgeDomainAbstract origin;

    public DomainV4Adapter(EdgeDomainAbstract origin) {
        this.origin = origin;
    }

    @Override
    public EdgeIntention parse(EdgeRequestProps edgeRequestProps) {
        // The old interface receives only the query text and the request environment; the other
        // request props are not passed on.
        JSONObject domainIntention = origin.parse(edgeRequestProps.getQuery(), edgeRequestProps.getRequestEnv());
        EdgeIntention edgeIntention = new EdgeIntention();
        // A missing score or prob becomes 0, and a missing domain stays null.
        edgeIntention.setScore(domainIntention.optDouble("score", 0));
        edgeIntention.setProb(domainIntention.optDouble("prob", 0));
        edgeIntention.setDomain(domainIntention.optString("domain", null));
        try {
            // The whole JSON is reparsed into a tree so that provide can rebuild the same object
            // later. An IOException is rethrown unchecked.
            edgeIntention.setAnswer(new ObjectMapper().readTree(domainIntention.toString()));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return edgeIntention;
    }

    @Override
    public EdgeResponse provide(EdgeIntention edgeIntention, EdgeRequestProps edgeRequestProps) {
        EdgeResponse edgeResponse = new EdgeResponse();
        try {
            // The answer goes from tree to string to JSONObject, and the old provide receives null
            // as its middle argument. A JSONException makes the method return null, not an empty
            // response.
            EdgeAnswerResult edgeAnswerResult = origin.provide(new JSONObject(edgeIntention.getAnswer().toString()), null, edgeRequestProps.getRequestEnv());
            // extractInstruction returns null for a null result, so the response's instruction
            // list can be null.
            List<Instruction<?>> instructions = EdgeAnswerControllerHelper.extractInstruction(edgeAnswerResult);
            edgeResponse.setInstructionList(instructions);
            return edgeResponse;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String getDomain() {
        return origin.getDomain();
    }

    @Override
    public boolean release() {
        return false;
    }

    @Override
    public boolean setData(Object o) {
        // Data setup is forwarded to the old domain's initEdge. Releasing and setting an inference
        // are not forwarded.
        return origin.initEdge(o);
    }

    @Override
    public boolean setInference(Inference inference) {
        return true;
    }
}
