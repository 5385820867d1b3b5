/*
 * Runnable holder for two kinds of deferred call: the receiver and two arguments are fixed at
 * construction, and classId picks which call run() makes. Zero calls
 * TtsProcessor.respondTtsInstruction; any other value calls the AsrEngine method.
 */
package com.xiaomi.ai.offline.core;

import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.core.InstructionWrapper;
import com.xiaomi.ai.offline.capability.AsrEngine;

// Shared lambda holder; classId selects which body runs.
public final class TtsProcessor$$ExternalSyntheticLambda0 implements Runnable {
    /**
     * Chooses the branch in run(). Only 0 is special; every other value, including negatives,
     * takes the default branch.
     */
    public final int classId;
    public final Object receiver;
    public final Object first;
    public final Object second;

    public TtsProcessor$$ExternalSyntheticLambda0(Object receiver, Object first, Object second, int classId) {
        this.classId = classId;
        this.receiver = receiver;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (classId) {
            case 0:
                ((TtsProcessor) receiver).respondTtsInstruction((InstructionWrapper) first, (Instruction<?>) second);
                return;
            default:
                AsrEngine.$r8$lambda$TQyMGk3Ms_NV_yZdBDToEmcjlN0((AsrEngine) receiver, (String) first, (String) second);
                return;
        }
    }
}
