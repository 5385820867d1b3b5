package com.xiaomi.ai.local.interfaces;

import java.util.function.Consumer;

/**
 * Stand-in for the executor of the maker's local-skill SDK: runs the local skills on a request's
 * buffered answer (process) or on an Internal event (eventAsyncProcess, answered through the
 * callback), and pushes instructions of its own through the host's InstructionService.
 */
public interface LocalExecutor {
    LocalSkillResponse process(LocalSkillRequest request);

    void eventAsyncProcess(LocalEventRequest request, Consumer<LocalEventResponse> callback);

    void setInstructionService(InstructionService instructionService);
}
