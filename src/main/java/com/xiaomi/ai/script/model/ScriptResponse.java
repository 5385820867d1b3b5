/*
 * Result of running a script: the list of instructions to return and a dialog state, both
 * replaceable after construction. The no-argument constructor leaves both null, so readers of
 * getInstructions or getDialogState must handle null unless a value was set.
 */
package com.xiaomi.ai.script.model;

import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.intent.dialog;

import java.util.List;

public class ScriptResponse {

    private List<Instruction<? extends InstructionPayload>> instructions;

    private dialog.DialogState dialogState;

    public ScriptResponse() {}

    @Override
    public String toString() {
        // Unlike ParamInfo, this prints the instructions through the list's toString instead of
        // APIUtils JSON serialization, so it needs no exception handling.
        return "ScriptResponse{" +
                "instructions=" + instructions +
                ", dialogState=" + dialogState +
                '}';
    }

    public ScriptResponse(List<Instruction<? extends InstructionPayload>> instructions,
                          dialog.DialogState dialogState) {
        this.instructions = instructions;
        this.dialogState = dialogState;
    }

    public dialog.DialogState getDialogState() {
        return dialogState;
    }

    public List<Instruction<? extends InstructionPayload>> getInstructions() {
        return instructions;
    }

    public void setDialogState(dialog.DialogState dialogState) {
        this.dialogState = dialogState;
    }

    public void setInstructions(List<Instruction<? extends InstructionPayload>> instructions) {
        this.instructions = instructions;
    }
}
