/*
 * Wraps instruction payloads into Instruction objects. Each header's namespace and name come from
 * the @NamespaceName annotation on the payload's runtime class, and the id is random unless given.
 * The WithDepend variants can add a dependence on another instruction's id with the condition
 * "true". The append variants add the new instruction to the caller's list and return it.
 * setDialogForInstructions later stamps one dialog id on every header in a list.
 */
package com.xiaomi.ai.domain.time.provider.Utils;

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

public class InstructionUtil {

    /**
     * Ids come from APIUtils.randomRequestId(false), so two calls give unrelated ids.
     */
    public static <T extends InstructionPayload> Instruction<T> buildInstruction(final T payload) {
        return buildInstruction(payload, APIUtils.randomRequestId(false));
    }

    public static <T extends InstructionPayload> Instruction<T> buildInstruction(final T payload, final String id) {
        NamespaceName namespaceName = getNamespaceName(payload);
        InstructionHeader header = new InstructionHeader(namespaceName.namespace(), namespaceName.name())
                .setId(id);
        return new Instruction<T>(header, payload);
    }

    /**
     * The dependency payload gets its own wrapper with a fresh id. Only that id is referenced, and
     * the wrapper is not added to the list.
     */
    public static <T extends InstructionPayload> Instruction<T> appendInstructionWithDepend(final List<Instruction> instructions,
                                                                                            final T curPayload, final T dependPayload) {
        Instruction dependInstruction = buildInstruction(dependPayload);
        return appendInstructionWithDepend(instructions, curPayload, dependInstruction);
    }

    /**
     * The null dependence means the appended instruction's header gets no dependence at all.
     */
    public static <T extends InstructionPayload> Instruction<T> appendInstructionWithDepend(final List<Instruction> instructions,
                                                                                            final T curPayload) {
        return appendInstructionWithDepend(instructions, curPayload, (Instruction) null);
    }

    /**
     * Mutates the caller's list by adding at its end, and returns the same instance that was
     * added.
     */
    public static <T extends InstructionPayload> Instruction<T> appendInstructionWithDepend(final List<Instruction> instructions,
                                                                                            final T curPayload,
                                                                                            final Instruction dependInstruction) {
        Instruction<T> instruction = buildInstructionWithDepend(curPayload, dependInstruction);

        instructions.add(instruction);
        return instruction;
    }

    /**
     * The dependency wrapper built here is not returned, so the caller can't reach it except
     * through the id in the header.
     */
    public static <T extends InstructionPayload> Instruction<T> buildInstructionWithDepend(final T payload,
                                                                                           final T dependPayload) {
        Instruction dependInstruction = buildInstruction(dependPayload);
        return buildInstructionWithDepend(payload, dependInstruction);
    }

    public static <T extends InstructionPayload> Instruction<T> buildInstructionWithDepend(final T payload,
                                                                                           final Instruction dependInstruction) {
        return buildInstructionWithDepend(payload, dependInstruction, APIUtils.randomRequestId(false));
    }

    /**
     * The dependence copies the other instruction's id, so that instruction must keep the same id
     * when it is sent.
     */
    public static <T extends InstructionPayload> Instruction<T> buildInstructionWithDepend(final T payload,
                                                                                           final Instruction dependInstruction,
                                                                                           final String id) {
        NamespaceName namespaceName = getNamespaceName(payload);
        InstructionHeader header = new InstructionHeader(namespaceName.namespace(), namespaceName.name())
                .setId(id);
        if (dependInstruction != null) {
            header.setDependence(new InstructionDependence(dependInstruction.getId(), Optional.of("true")));
        }
        return new Instruction<T>(header, payload);
    }

    /**
     * Neither instruction gets a dependence.
     */
    public static <T extends InstructionPayload> Pair<Instruction, Instruction> appendSpeakAndToastWithDepend(final List<Instruction> instructions,
                                                                               final String speakContent,
                                                                               final String toastContent,
                                                                               final String query) {
        return appendSpeakAndToastWithDepend(instructions, speakContent, toastContent, query, (Instruction) null);
    }

    public static <T extends InstructionPayload> Pair<Instruction, Instruction> appendSpeakAndToastWithDepend(final List<Instruction> instructions,
                                                                               final String speakContent,
                                                                               final String toastContent,
                                                                               final String query,
                                                                               final T dependPayload) {
        return appendSpeakAndToastWithDepend(instructions, speakContent, toastContent, query, buildInstruction(dependPayload));
    }

    /**
     * Speech is appended before the toast, and both depend on the same instruction when one is
     * given. The pair's left is the speech and its right is the toast.
     */
    public static <T extends InstructionPayload> Pair<Instruction, Instruction> appendSpeakAndToastWithDepend(final List<Instruction> instructions,
                                                                               final String speakContent,
                                                                               final String toastContent,
                                                                               final String query,
                                                                               final Instruction dependInstruction) {
        Template.Toast toast = new Template.Toast(toastContent).setQuery(query);

        Instruction speakInstruction = appendInstructionWithDepend(instructions, new SpeechSynthesizer.Speak(speakContent), dependInstruction);
        Instruction toastInstruction = appendInstructionWithDepend(instructions, toast, dependInstruction);
        return new ImmutablePair(speakInstruction, toastInstruction);
    }

    /**
     * getClass means the annotation is looked up on the concrete runtime class of the payload.
     */
    private static NamespaceName getNamespaceName(final Object payload) {
        NamespaceName namespaceName = payload.getClass().getAnnotation(NamespaceName.class);
        if (namespaceName == null) {
            throw new UnsupportedOperationException("Cannot find NamespaceName");
        }
        return namespaceName;
    }

    /**
     * A null or empty list is a no-op. Otherwise every header's dialog id is overwritten,
     * including ones already set.
     */
    public static void setDialogForInstructions(final List<Instruction> instructions, String dialog_id) {
        if(instructions == null || instructions.isEmpty()) {
            return;
        }
        for (int i = 0; i < instructions.size(); i++) {
            instructions.get(i).getHeader().setDialogId(dialog_id);
        }
    }
}
