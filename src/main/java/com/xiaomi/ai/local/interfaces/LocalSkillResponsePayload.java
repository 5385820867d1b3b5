/*
 * Holds the result of a local skill: instructions to carry out, a list of names, optional dialog
 * state and statistics, and flags marking changes. Each setter returns the payload so calls can be
 * chained.
 */
package com.xiaomi.ai.local.interfaces;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.Required;
import com.xiaomi.ai.api.intent.dialog;
import com.xiaomi.common.Optional;

import java.util.List;

public class LocalSkillResponsePayload {
    @Required
    private List<Instruction<? extends InstructionPayload>> instructions;
    @Required
    private List<String> names;
    /**
     * The Optional fields start empty, but the setters store their argument as given, so passing
     * null replaces the empty value.
     */
    private Optional<dialog.DialogState> dialogState = Optional.empty();
    private Optional<ObjectNode> statistics = Optional.empty();
    /**
     * Both flags are boxed and start null, so an unset flag stays distinct from false.
     */
    private Boolean dialogStateChanged;
    /**
     * Marked deprecated, yet still read and written through its accessors.
     */
    @Deprecated
    private Boolean ttsChanged;

    public Optional<dialog.DialogState> getDialogState() {
        return this.dialogState;
    }

    public Boolean getDialogStateChanged() {
        return this.dialogStateChanged;
    }

    public List<Instruction<? extends InstructionPayload>> getInstructions() {
        return this.instructions;
    }

    public List<String> getNames() {
        return this.names;
    }

    public Optional<ObjectNode> getStatistics() {
        return this.statistics;
    }

    public Boolean getTtsChanged() {
        return this.ttsChanged;
    }

    public LocalSkillResponsePayload setDialogState(Optional<dialog.DialogState> dialogState) {
        this.dialogState = dialogState;
        return this;
    }

    public LocalSkillResponsePayload setDialogStateChanged(Boolean dialogStateChanged) {
        this.dialogStateChanged = dialogStateChanged;
        return this;
    }

    public LocalSkillResponsePayload setInstructions(List<Instruction<? extends InstructionPayload>> instructions) {
        this.instructions = instructions;
        return this;
    }

    public LocalSkillResponsePayload setNames(List<String> names) {
        this.names = names;
        return this;
    }

    public LocalSkillResponsePayload setStatistics(Optional<ObjectNode> statistics) {
        this.statistics = statistics;
        return this;
    }

    public LocalSkillResponsePayload setTtsChanged(Boolean ttsChanged) {
        this.ttsChanged = ttsChanged;
        return this;
    }
}
