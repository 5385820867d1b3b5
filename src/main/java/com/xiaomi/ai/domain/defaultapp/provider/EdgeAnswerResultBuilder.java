/*
 * Wraps a list of instructions, with optional text, in a SoundboxControlResponse. Its JSON form is
 * stored as the response body of a new EdgeAnswerResult. Both overloads follow the same steps.
 */
package com.xiaomi.ai.domain.defaultapp.provider;

import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.edge.common.model.EdgeAnswerResult;

import java.util.List;

import org.json.JSONException;

public class EdgeAnswerResultBuilder {

    public static EdgeAnswerResult build(List<Instruction> instructions) {
        SoundboxControlResponse controlResponse = new SoundboxControlResponse(instructions);
        EdgeAnswerResult edgeAnswerResult = new EdgeAnswerResult();

        // If toJson throws JSONException, the trace is printed and the result is returned without
        // its response JSON set. Callers therefore get an object rather than an exception.
        try {
            edgeAnswerResult.setEdgeRespJS(controlResponse.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return edgeAnswerResult;
    }

    public static EdgeAnswerResult build(String text, List<Instruction> instructions) {
        SoundboxControlResponse controlResponse = new SoundboxControlResponse(text, instructions);
        EdgeAnswerResult edgeAnswerResult = new EdgeAnswerResult();

        try {
            edgeAnswerResult.setEdgeRespJS(controlResponse.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return edgeAnswerResult;
    }

}
