package com.xiaomi.ai.local.interfaces;

import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.common.InstructionPayload;

/**
 * Stand-in for the host's instruction service of the maker's local-skill SDK (host SPI): takes
 * instructions a skill pushes outside a request's answer.
 */
public interface InstructionService {
    void pushInstructions(Instruction<? extends InstructionPayload> instruction);
}
