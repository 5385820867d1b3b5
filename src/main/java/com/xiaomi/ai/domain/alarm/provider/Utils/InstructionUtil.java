/*
 * Builds Instruction objects whose header namespace and name come from the NamespaceName
 * annotation on the payload's class. The id is random unless the caller gives one. The overloads
 * chain down to two builders, and the dependence variants add an InstructionDependence that points
 * at another instruction's id. The append methods also add the result to a list owned by the
 * caller, and setDialogForInstructions stamps one dialog id on each header in a list.
 */
package com.xiaomi.ai.domain.alarm.provider.Utils;

import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.Template;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.common.InstructionDependence;
import com.xiaomi.ai.api.common.InstructionHeader;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;
import com.xiaomi.common.Optional;

import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Helper Tools for building Instruction
 */
public class InstructionUtil {

    private static NamespaceName getNamespaceName(Object payload) {

        // Reads the annotation from the payload's runtime class. A payload class without it gets
        // UnsupportedOperationException, and a null payload fails at getClass.
        NamespaceName namespaceName = payload.getClass().getAnnotation(NamespaceName.class);
        if (namespaceName == null) {
            throw new UnsupportedOperationException("Cannot find NamespaceName");
        }
        return namespaceName;
    }

    public static <T extends InstructionPayload> Instruction<T> buildInstruction(T payload) {

        // A fresh id is generated on each call, so two builds of the same payload get different
        // ids.
        return buildInstruction(payload, APIUtils.randomRequestId(false));
    }

    /**
     * 创建带id的instruction
     */
    public static <T extends InstructionPayload> Instruction<T> buildInstruction(T payload, String instructionId) {

        NamespaceName namespaceName = InstructionUtil.getNamespaceName(payload);
        InstructionHeader header = new InstructionHeader(namespaceName.namespace(), namespaceName.name())
                .setId(instructionId);
        return new Instruction<>(header, payload);
    }

    public static <T extends InstructionPayload> Instruction<T> buildInstructionWithDepend(T payload, T dependPayload) {

        // The dependency instruction built here is used only for its id; it is neither returned
        // nor stored.
        return buildInstructionWithDepend(payload, buildInstruction(dependPayload));
    }

    /**
     * 创建依赖的instruction
     */
    public static <T extends InstructionPayload> Instruction<T> buildInstructionWithDepend(T payload, Instruction depend) {

        return buildInstructionWithDepend(payload, depend, APIUtils.randomRequestId(false));
    }

    public static <T extends InstructionPayload> Instruction<T> buildInstructionWithDepend(T payload, Instruction depend, String instructionId) {

        NamespaceName namespaceName = getNamespaceName(payload);
        InstructionHeader header = new InstructionHeader(namespaceName.namespace(), namespaceName.name())
                .setId(instructionId);
        // A null depend gives a plain instruction with no dependence.
        if (depend != null) {
            header.setDependence(new InstructionDependence(depend.getId(), Optional.of("true")));
        }
        return new Instruction<>(header, payload);
    }

    public static <T extends InstructionPayload> Instruction<T> appendInstructionWithDepend(List<Instruction> instructionList, T payload) {

        // The cast picks the overload that takes an Instruction, since a bare null would be
        // ambiguous with the T overload.
        return appendInstructionWithDepend(instructionList, payload, (Instruction) null);
    }

    public static <T extends InstructionPayload> Instruction<T> appendInstructionWithDepend(List<Instruction> instructionList, T payload, T dependentPayload) {

        // Built with its own random id and not added to the list; only its id links the new
        // instruction to it.
        Instruction dependentInstruction = InstructionUtil.buildInstruction(dependentPayload);
        return InstructionUtil.appendInstructionWithDepend(instructionList, payload, dependentInstruction);
    }

    public static <T extends InstructionPayload> Instruction<T> appendInstructionWithDepend(List<Instruction> instructionList, T payload, Instruction depend) {

        Instruction<T> instruction = buildInstructionWithDepend(payload, depend);
        // The caller's list is changed in place, so instructions keep the order of the calls.
        instructionList.add(instruction);
        return instruction;
    }

    public static <T extends InstructionPayload> Pair<Instruction, Instruction> appendSpeakAndToastWithDepend(List<Instruction> instructionList, String speakText, String toastText, String query) {

        return appendSpeakAndToastWithDepend(instructionList, speakText, toastText, query, (Instruction) null);
    }

    public static <T extends InstructionPayload> Pair<Instruction, Instruction> appendSpeakAndToastWithDepend(List<Instruction> instructionList, String speakText, String toastText, String query, T dependentPayload) {

        Instruction dependentInstruction = InstructionUtil.buildInstruction(dependentPayload);
        return appendSpeakAndToastWithDepend(instructionList, speakText, toastText, query, dependentInstruction);
    }

    public static <T extends InstructionPayload> Pair<Instruction, Instruction> appendSpeakAndToastWithDepend(List<Instruction> instructionList, String speakText, String toastText, String query, Instruction depend) {

        // Speak is appended before toast, and both depend on the same instruction or on none. The
        // pair returns speak on the left and toast on the right.
        Template.Toast toast = new Template.Toast(toastText).setQuery(query);
        Instruction speakInstruction = appendInstructionWithDepend(instructionList, new SpeechSynthesizer.Speak(speakText), depend);
        Instruction toastInstruction = appendInstructionWithDepend(instructionList, toast, depend);

        return new ImmutablePair<>(speakInstruction, toastInstruction);
    }

    public static void setDialogForInstructions(List<Instruction> instructionList, String dialogId) {

        // A null or empty list does nothing; otherwise each instruction in the list gets the same
        // dialog id.
        if (instructionList == null || instructionList.isEmpty()) {
            return;
        }
        for (int i = 0; i < instructionList.size(); i++) {
            Instruction instruction = instructionList.get(i);
            instruction.getHeader().setDialogId(dialogId);
        }
    }
}
