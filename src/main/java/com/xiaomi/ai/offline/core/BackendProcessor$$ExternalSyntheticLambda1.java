package com.xiaomi.ai.offline.core;

import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.core.InstructionWrapper;

/**
 * Runnable holding two objects and an instruction. When $r8$classId is 0 it raises StreamSpeak on
 * a BackendProcessor, with f$1 as the dialog id. Any other value hands a SpeechEngineImpl and an
 * InstructionWrapper to SpeechEngineImpl.
 */
public final class BackendProcessor$$ExternalSyntheticLambda1 implements Runnable {
    public final int $r8$classId;
    public final Object f$0;
    public final Object f$1;
    public final Instruction f$2;

    public BackendProcessor$$ExternalSyntheticLambda1(Object o, Object o1, Instruction instruction, int i) {
        $r8$classId = i;
        f$0 = o;
        f$1 = o1;
        f$2 = instruction;
    }

    @Override
    public final void run() {
        switch ($r8$classId) {
            case 0:
                BackendProcessor.$r8$lambda$xS4jMYX6IE9iqmWWbGPYgkuI6IA((BackendProcessor) f$0, (String) f$1, f$2);
                return;
            default:
                SpeechEngineImpl.$r8$lambda$gDyeRYOShq6wn7WPHJQAuObdQZ0((SpeechEngineImpl) f$0,
                        (InstructionWrapper) f$1, f$2);
                return;
        }
    }
}
