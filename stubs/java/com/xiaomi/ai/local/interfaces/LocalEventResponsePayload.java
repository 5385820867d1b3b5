package com.xiaomi.ai.local.interfaces;

import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.intent.dialog;
import com.xiaomi.common.Optional;

import java.util.List;

/**
 * Stand-in for the local-skill SDK's event response payload: the instructions to dispatch and the
 * dialog state, with whether it changed.
 */
public class LocalEventResponsePayload {
    private List<Instruction<? extends InstructionPayload>> instructions;
    private Optional<dialog.DialogState> dialogState = Optional.empty();
    private Boolean dialogStateChanged;

    public List<Instruction<? extends InstructionPayload>> getInstructions() {
        return instructions;
    }

    public LocalEventResponsePayload setInstructions(List<Instruction<? extends InstructionPayload>> instructions) {
        this.instructions = instructions;
        return this;
    }

    public Optional<dialog.DialogState> getDialogState() {
        return dialogState;
    }

    public LocalEventResponsePayload setDialogState(Optional<dialog.DialogState> dialogState) {
        this.dialogState = dialogState;
        return this;
    }

    public Boolean getDialogStateChanged() {
        return dialogStateChanged;
    }

    public LocalEventResponsePayload setDialogStateChanged(Boolean dialogStateChanged) {
        this.dialogStateChanged = dialogStateChanged;
        return this;
    }
}
