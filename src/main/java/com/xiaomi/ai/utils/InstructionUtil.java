/*
 * Builds the instruction lists sent back to the device when a query is rejected as non-human
 * speech. Both builders attach a Reject that carries the query with type NON_HUMAN. The exit
 * variant also puts an ExitContinuousDialog before it, so the list holds the exit first and the
 * reject second.
 */
package com.xiaomi.ai.utils;

import com.xiaomi.ai.api.Dialog;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Instruction;

import java.util.ArrayList;
import java.util.List;

public class InstructionUtil {


    /**
     * 拼装退出多轮指令
     *
     * @param query
     * @return
     */
    public static List<Instruction<?>> processExitContinuousDialog(String query) {

        // The exit instruction is built first, so it comes before the reject in the returned list.
        Instruction<Dialog.ExitContinuousDialog> instruction = APIUtils.buildInstruction(new Dialog.ExitContinuousDialog());
        Dialog.Reject reject = new Dialog.Reject();
        reject.setQuery(query);
        reject.setRejectType(Dialog.DialogRejectType.NON_HUMAN);
        Instruction<Dialog.Reject> instructionReject = APIUtils.buildInstruction(reject);

        // A new mutable list is returned on each call, so callers may add to it.
        List<Instruction<?>> instructions = new ArrayList<>();
        instructions.add(instruction);
        instructions.add(instructionReject);
        return instructions;
    }

    /**
     * 拼装拒识指令
     *
     * @param query
     * @return
     */
    public static List<Instruction<?>> processReject(String query) {

        // Same Reject as in the exit variant, but with no dialog exit, so continuous dialog keeps
        // going.
        Dialog.Reject reject = new Dialog.Reject();
        reject.setQuery(query);
        reject.setRejectType(Dialog.DialogRejectType.NON_HUMAN);
        Instruction<Dialog.Reject> instructionReject = APIUtils.buildInstruction(reject);
        List<Instruction<?>> instructions = new ArrayList<>();
        instructions.add(instructionReject);
        return instructions;
    }
}
