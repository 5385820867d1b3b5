// Stand-in for the maker's Android SDK: the capability an Engine hands instructions and TTS audio to.
package com.xiaomi.ai.android.capability;

import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.core.InstructionWrapper;

public abstract class InstructionCapability extends Capability {
    public abstract boolean process(Instruction instruction);

    public abstract boolean process(InstructionWrapper instruction);

    public abstract boolean processBinary(byte[] data, String messageId);
}
