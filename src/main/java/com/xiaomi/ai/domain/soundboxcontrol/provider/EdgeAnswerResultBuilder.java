/*
 * Wraps a list of instructions in a SoundboxControlResponse and stores its JSON in an
 * EdgeAnswerResult. One overload leaves the domain to the response type, and the other takes it
 * explicitly.
 */
package com.xiaomi.ai.domain.soundboxcontrol.provider;

import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.edge.common.model.EdgeAnswerResult;

import java.util.List;

import org.json.JSONException;

public class EdgeAnswerResultBuilder {
    public static EdgeAnswerResult build(final List<Instruction> instructions) {
        SoundboxControlResponse response = new SoundboxControlResponse(instructions);
        EdgeAnswerResult answerResult = new EdgeAnswerResult();
        // A JSON error is only printed, so the result is still returned, just without response
        // JSON.
        try {
            answerResult.setEdgeRespJS(response.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answerResult;
    }

    /**
     * Same as the single-argument build, but the response is given the supplied domain.
     */
    public static EdgeAnswerResult build(final String domain,
        final List<Instruction> instructions) {
        SoundboxControlResponse soundboxControlResponse =
            new SoundboxControlResponse(domain, instructions);
        EdgeAnswerResult answerResult = new EdgeAnswerResult();
        try {
            answerResult.setEdgeRespJS(soundboxControlResponse.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answerResult;
    }
}
