/*
 * Pairs the instructions returned for an on-device answer with their event-info JSON, both stored
 * exactly as passed to the constructor.
 */
package com.xiaomi.ai.edge.model;

import com.xiaomi.ai.api.common.Instruction;

import java.util.List;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于封装端上尝试回答的结果
 */
public class EdgeAnswerResultV3 {
    private static final Logger LOGGER = LoggerFactory.getLogger(EdgeAnswerResultV3.class);
    /**
     * 命令的返回结果
     */
    private List<Instruction> edgeRespInstructions;
    /**
     * 事件信息
     */
    private JSONObject edgeEventInfoJS;

    public EdgeAnswerResultV3(List<Instruction> edgeRespInstructions, JSONObject edgeEventInfoJS) {
        this.edgeRespInstructions = edgeRespInstructions;
        this.edgeEventInfoJS = edgeEventInfoJS;
    }

    /**
     * Logs the instruction list at info level on every call before returning it.
     */
    public List<Instruction> getEdgeRespInstructions() {
        LOGGER.info("getEdgeRespInstructions:{}", edgeRespInstructions);
        return edgeRespInstructions;
    }

    public JSONObject getEdgeEventInfoJS() {
        return edgeEventInfoJS;
    }
}
