/*
 * Mutable carrier for one script request: request id, skill name, resource manager, the
 * instruction, and a Gson JSON parameter object. The constructor fills all of these, but
 * instructionService stays null until setInstructionService is called. The setters for requestId,
 * skillName, resourceManager and instructionService return this so they can be chained, while
 * setInstruction and setParam return void.
 */
package com.xiaomi.ai.script.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.gson.JsonObject;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.Required;
import com.xiaomi.ai.local.interfaces.InstructionService;
import com.xiaomi.ai.local.interfaces.ResourceManager;

public class ParamInfo {

    // 请求id
    @Required
    private String requestId;

    // skill名称
    @Required
    private String skillName;

    // 资源管理者
    private ResourceManager resourceManager;

    @Required
    private Instruction<? extends InstructionPayload> instruction;

    /**
     * This is a Gson object, so toString prints it as its JSON text.
     */
    private JsonObject param;

    private InstructionService instructionService;

    public ParamInfo(String requestId, String skillName, ResourceManager resourceManager,
                     Instruction<? extends InstructionPayload> instruction, JsonObject param) {
        this.requestId = requestId;
        this.skillName = skillName;
        this.resourceManager = resourceManager;
        this.instruction = instruction;
        this.param = param;
    }

    @Override
    public String toString() {
        // The instruction is serialized with APIUtils.toJsonString. If Jackson fails, the whole
        // description is replaced by the exception's string, so the request id and skill name are
        // lost from that output. The resource manager and the instruction service are never
        // printed.
        try {
            return "ParamInfo{" +
                    "requestId='" + requestId + '\'' +
                    ", skillName='" + skillName + '\'' +
                    ", instruction=" + APIUtils.toJsonString(instruction) +
                    ", param=" + param +
                    '}';
        }catch (JsonProcessingException e) {
            return "" + e;
        }
    }

    public Instruction<? extends InstructionPayload> getInstruction() {
        return instruction;
    }

    public InstructionService getInstructionService() {
        return instructionService;
    }

    public JsonObject getParam() {
        return param;
    }

    public String getRequestId() {
        return requestId;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public String getSkillName() {
        return skillName;
    }

    public void setInstruction(Instruction<? extends InstructionPayload> instruction) {
        this.instruction = instruction;
    }

    /**
     * No constructor argument sets this field, so call this before getInstructionService, or that
     * getter returns null.
     */
    public ParamInfo setInstructionService(InstructionService instructionService) {
        this.instructionService = instructionService;
        return this;
    }

    public void setParam(JsonObject param) {
        this.param = param;
    }

    public ParamInfo setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public ParamInfo setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
        return this;
    }

    public ParamInfo setSkillName(String skillName) {
        this.skillName = skillName;
        return this;
    }

}
