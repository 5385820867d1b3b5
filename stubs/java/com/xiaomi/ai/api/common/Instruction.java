// Stand-in for the maker's spec SDK com.xiaomi.ai.api.common.Instruction: an instruction header and its payload.
package com.xiaomi.ai.api.common;

import com.xiaomi.common.Optional;

import java.util.List;

public class Instruction<T extends InstructionPayload> extends Message {
    private InstructionHeader header;

    public Instruction() {
    }

    public Instruction(InstructionHeader header, T payload) {
        super(payload);
        this.header = header;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getPayload() {
        return (T) payload;
    }

    @Override
    public InstructionHeader getHeader() {
        return header;
    }

    public void setHeader(InstructionHeader header) {
        this.header = header;
    }

    public Optional<String> getDialogId() {
        return header.getDialogId();
    }

    public void setDialogId(String dialogId) {
        header.setDialogId(dialogId);
    }

    public Instruction<T> setDependence(InstructionDependence dependence) {
        header.setDependence(dependence);
        return this;
    }

    /**
     * This instruction runs only after the given ones succeeded: its header depends on the first of
     * them, on the condition "true". An empty list drops the dependence.
     */
    public void setDependenceSuccess(List<Instruction<?>> instructions) {
        header.setDependence(instructions.isEmpty() ? null
                : new InstructionDependence(instructions.get(0).getHeader().getId(), Optional.of("true")));
    }
}
