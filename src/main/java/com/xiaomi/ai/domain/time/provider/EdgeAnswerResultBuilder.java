/*
 * Turns lists of Instruction objects into the two response types. build serializes them with
 * APIUtils and re-parses the JSON into an org.json array stored under "instructions".
 * buildResponse logs them and copies them into an EdgeResponse.
 */
package com.xiaomi.ai.domain.time.provider;

import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.edge.common.model.EdgeAnswerResult;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 端内调用，帮助每个Skill组装自己的答案
 */
public class EdgeAnswerResultBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(EdgeAnswerResultBuilder.class);

    /**
     * 将Instruction列表组装为EdgeAnswerResult
     */
    public static EdgeAnswerResult build(List<Instruction> instrList) {
        EdgeAnswerResult edgeAnswerResult = new EdgeAnswerResult();
        JSONObject edgeRespJS = new JSONObject();

        try {
            String strIntructs = APIUtils.toJsonString(instrList);
            edgeRespJS.put("instructions", new JSONArray(strIntructs));
            edgeAnswerResult.setEdgeRespJS(edgeRespJS);

        } catch (Exception e) {
            LOGGER.error("parse intructions list error");
        }
        return edgeAnswerResult;
    }


    public static EdgeResponse buildResponse(String decision,List<Instruction> instructions) {
        List<Instruction<?>> instructionList = new ArrayList<>();
        try {
            String strIntructs = APIUtils.toJsonString(instructions);
            LOGGER.info("{} intructions list {}", decision, APIUtils.toJsonString(strIntructs));

        } catch (Exception e) {
            LOGGER.error("parse intructions list error", e);
        }

        // Copying gives setInstructionList a list typed Instruction<?>; a null instructions list
        // fails here with a NullPointerException.
        for (Instruction instruction : instructions) {
            instructionList.add(instruction);
        }

        EdgeResponse edgeResponse = new EdgeResponse();
        edgeResponse.setInstructionList(instructionList);
        return edgeResponse;
    }
}
