/*
 * Builds instruction lists that reject a query as non-human speech, with the exit from continuous
 * dialog optionally placed first. Each call returns a new mutable list.
 */
package com.xiaomi.ai.helper.utils;

import com.xiaomi.ai.api.Dialog;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Instruction;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于构建 instruction 工具类
 */
public class InstructionUtil {
    /**
     * The exit instruction comes first, so a consumer reading the list in order handles the dialog
     * exit before the rejection.
     */
    public static List<Instruction<?>> processExitContinuousDialog(String query) {
        Instruction<Dialog.ExitContinuousDialog> instructionExitDialog = APIUtils.buildInstruction(new Dialog.ExitContinuousDialog());
        Dialog.Reject custom = new Dialog.Reject();
        custom.setQuery(query);
        custom.setRejectType(Dialog.DialogRejectType.NON_HUMAN);
        Instruction<Dialog.Reject> rejectInstruction = APIUtils.buildInstruction(custom);
        List<Instruction<?>> instructions = new ArrayList<>();
        instructions.add(instructionExitDialog);
        instructions.add(rejectInstruction);
        return instructions;
    }

    /**
     * Gives the same rejection without the exit instruction, so the list holds exactly one
     * element.
     */
    public static List<Instruction<?>> processReject(String query) {
        Dialog.Reject custom = new Dialog.Reject();
        custom.setQuery(query);
        custom.setRejectType(Dialog.DialogRejectType.NON_HUMAN);
        Instruction<Dialog.Reject> rejectInstruction = APIUtils.buildInstruction(custom);
        List<Instruction<?>> instructions = new ArrayList<>();
        instructions.add(rejectInstruction);
        return instructions;
    }
}
