/*
 * Builds EdgeResponse objects from instructions. The overloads either copy varargs into a fresh
 * list, optionally setting a priority, or take a ready list together with the intention whose
 * dialog state is carried into the response.
 */
package com.xiaomi.ai.domain.soundboxcontrol.provider;

import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EdgeResponseBuilder {
    public static EdgeResponse build(Instruction<?>... instructions) {
        // Varargs are copied into a new list sized to their count; with no arguments the
        // instruction list is empty.
        List<Instruction<?>> list = new ArrayList<>(instructions.length);
        Collections.addAll(list, instructions);

        EdgeResponse resp = new EdgeResponse();
        resp.setInstructionList(list);
        return resp;
    }

    public static EdgeResponse build(EdgeIntention edgeIntention,
        List<Instruction<?>> instructionList) {
        EdgeResponse resp = new EdgeResponse();
        resp.setInstructionList(instructionList);
        // Copies the intention's dialog state into the response so the next turn can resume from
        // it.
        resp.setDialogState(edgeIntention.getDialogState());
        return resp;
    }

    public static EdgeResponse build(EdgeResponse.Priority priority,
        Instruction<?>... instructions) {
        List<Instruction<?>> list = new ArrayList<>(instructions.length);
        Collections.addAll(list, instructions);

        EdgeResponse resp = new EdgeResponse();
        resp.setPriority(priority);
        resp.setInstructionList(list);
        return resp;
    }
}
