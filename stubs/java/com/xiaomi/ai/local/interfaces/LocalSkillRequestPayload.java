package com.xiaomi.ai.local.interfaces;

import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.intent.dialog;
import com.xiaomi.common.Optional;

import java.util.List;

/**
 * Stand-in for the local-skill SDK's skill request payload: the query, the server's buffered
 * instructions, the dialog state and, optionally, the locale.
 */
public class LocalSkillRequestPayload {
    private String query;
    private List<Instruction<? extends InstructionPayload>> instructions;
    private Optional<dialog.DialogState> dialogState = Optional.empty();
    private Optional<String> locale = Optional.empty();

    public String getQuery() {
        return query;
    }

    public LocalSkillRequestPayload setQuery(String query) {
        this.query = query;
        return this;
    }

    public List<Instruction<? extends InstructionPayload>> getInstructions() {
        return instructions;
    }

    public LocalSkillRequestPayload setInstructions(List<Instruction<? extends InstructionPayload>> instructions) {
        this.instructions = instructions;
        return this;
    }

    public Optional<dialog.DialogState> getDialogState() {
        return dialogState;
    }

    public LocalSkillRequestPayload setDialogState(Optional<dialog.DialogState> dialogState) {
        this.dialogState = dialogState;
        return this;
    }

    public Optional<String> getLocale() {
        return locale;
    }

    public LocalSkillRequestPayload setLocale(Optional<String> locale) {
        this.locale = locale;
        return this;
    }
}
