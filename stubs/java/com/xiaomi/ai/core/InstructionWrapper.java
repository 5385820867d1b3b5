// Stand-in for the maker's engine SDK com.xiaomi.ai.core.InstructionWrapper: an instruction with its JSON text.
package com.xiaomi.ai.core;

import com.xiaomi.ai.api.common.Instruction;

public class InstructionWrapper {
    private final Instruction instruction;
    private final String original;

    public InstructionWrapper(Instruction instruction, String original) {
        this.instruction = instruction;
        this.original = original;
    }

    public Instruction getInstruction() {
        return instruction;
    }

    public String getOriginal() {
        return original;
    }
}
