/*
 * Result of predict: the decision plus the instructions to carry out. The default ACCEPT response
 * carries a null list. REJECT responses carry the list built by InstructionUtil, either for a
 * plain reject or for exiting continuous dialog.
 */
package com.xiaomi.ai.helper.entity;

import com.xiaomi.ai.api.common.Instruction;

import java.util.List;

public class RejectionResponse {

    private RejectType rejectType;
    private List<Instruction<?>> instructionList;

    public RejectionResponse(RejectType rejectType, List<Instruction<?>> instructionList) {
        this.rejectType = rejectType;
        this.instructionList = instructionList;
    }

    public List<Instruction<?>> getInstructionList() {
        return instructionList;
    }

    public RejectType getRejectType() {
        return rejectType;
    }

    public void setInstructionList(List<Instruction<?>> instructionList) {
        this.instructionList = instructionList;
    }

    public void setRejectType(RejectType rejectType) {
        this.rejectType = rejectType;
    }
}
