/*
 * Builds Instructions whose header namespace and name come from the payload class's NamespaceName
 * annotation. The id is a random request id unless one is given. The WithDepend variants also
 * record a dependence on a previous instruction's id. The append variants add the built
 * instruction to a list the caller owns and return it. The speak helpers append a Speak and then a
 * UI instruction, and both depend on the same predecessor. setDialogForInstructions later stamps
 * one dialog id onto the headers.
 */
package com.xiaomi.ai.domain.defaultapp.provider.utils;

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
     * Each call draws a fresh random id, so two calls with the same payload get different ids.
     */
    public static <T extends InstructionPayload> Instruction<T> buildInstruction(T payload) {
        String requestId = APIUtils.randomRequestId(false);
        return buildInstruction(payload, requestId);
    }

    /**
     * Reads the annotation from the payload's runtime class. A payload type without it causes
     * UnsupportedOperationException.
     */
    private static NamespaceName getNamespaceName(Object payload) {
        NamespaceName namespaceNameAnnotation =
                payload.getClass().getAnnotation(NamespaceName.class);
        if (namespaceNameAnnotation == null) {
            throw new UnsupportedOperationException("Cannot find NamespaceName");
        }
        return namespaceNameAnnotation;
    }

    public static <T extends InstructionPayload> Instruction<T> buildInstruction(T payload, String id) {
        NamespaceName namespaceNameAnnotation = getNamespaceName(payload);
        InstructionHeader instructionHeader =
                new InstructionHeader(namespaceNameAnnotation.namespace(), namespaceNameAnnotation.name()).setId(id);
        return new Instruction<>(instructionHeader, payload);
    }


    /**
     * The instruction built from prePayload serves only to supply a new random id as the
     * dependence target. It is not added to any list.
     */
    public static <T extends InstructionPayload> Instruction<T> buildInstructionWithDepend(
            T payload, T prePayload) {
        Instruction<T> preInstruction = buildInstruction(prePayload);
        return buildInstructionWithDepend(payload, preInstruction);
    }


    public static <T extends InstructionPayload> Instruction<T> buildInstructionWithDepend(
            T payload, Instruction prevInstruction) {
        // 设置dependence
        String requestId = APIUtils.randomRequestId(false);
        return buildInstructionWithDepend(payload, prevInstruction, requestId);
    }

    public static <T extends InstructionPayload> Instruction<T>
    buildInstructionWithDepend(T payload, Instruction prevInstruction, String id) {
        NamespaceName namespaceNameAnnotation = getNamespaceName(payload);
        InstructionHeader instructionHeader =
                new InstructionHeader(namespaceNameAnnotation.namespace(), namespaceNameAnnotation.name()).setId(id);
        // With a null predecessor the header gets no dependence, so the instruction stands alone.
        if (prevInstruction != null) {
            // The dependence holds the predecessor's id and the flag "true".
            instructionHeader.setDependence(
                    new InstructionDependence(prevInstruction.getId(), Optional.of("true")));
        }
        return new Instruction<>(instructionHeader, payload);
    }

    public static <T extends InstructionPayload> Instruction<T> appendInstructionWithDepend(List<Instruction> list, T content, Instruction prevInstruction) {
        Instruction<T> instruction = buildInstructionWithDepend(content, prevInstruction);
        list.add(instruction);
        return instruction;
    }

    public static <T extends InstructionPayload> Instruction<T> appendInstructionWithDepend(List<Instruction> list, T content) {
        // The cast selects the Instruction overload. A bare null would match both the Instruction
        // and the T parameter.
        return appendInstructionWithDepend(list, content, (Instruction) null);
    }

    public static <T extends InstructionPayload> Instruction<T> appendInstructionWithDepend(List<Instruction> list, T content, T preContent) {
        Instruction<T> instruction = buildInstructionWithDepend(content, preContent);
        list.add(instruction);
        return instruction;
    }

    public static <T extends InstructionPayload> Pair<Instruction, Instruction>
    appendSpeakAndToastWithDepend(List<Instruction> list, String speak, String templateUrl, String query) {
        // The cast is needed for the same reason: it chooses the Instruction overload over the T
        // one.
        return appendSpeakAndToastWithDepend(list, speak, templateUrl, query, (Instruction) null);
    }

    public static <T extends InstructionPayload> Pair<Instruction, Instruction>
    appendSpeakAndQueryWithDepend(List<Instruction> list, String speak, String templateUrl, String query) {
        return appendSpeakAndQueryWithDepend(list, speak, templateUrl, query, null);
    }

    public static <T extends InstructionPayload> Pair<Instruction, Instruction>
    appendSpeakAndQueryWithDepend(List<Instruction> list, String speak, String templateUrl, String query, Instruction prevInstruction) {
        Template.Query uiContent = new Template.Query(query);
        // The Speak is appended before the Query. Both depend on prevInstruction, not on each
        // other, and the pair returns them in that order.
        Instruction<SpeechSynthesizer.Speak> speakInstruction = appendInstructionWithDepend(list, new SpeechSynthesizer.Speak(speak), prevInstruction);
        Instruction<Template.Query> queryInstruction = appendInstructionWithDepend(list, uiContent, prevInstruction);
        return new ImmutablePair<>(speakInstruction, queryInstruction);
    }

    public static <T extends InstructionPayload> Pair<Instruction, Instruction>
    appendSpeakAndToastWithDepend(List<Instruction> list, String speak, String templateUrl, String query, T prevKeyPayload) {
        // The predecessor is built from prevKeyPayload with a new random id and is not appended to
        // the list.
        return appendSpeakAndToastWithDepend(list, speak, templateUrl, query, buildInstruction(prevKeyPayload));
    }

    public static <T extends InstructionPayload> Pair<Instruction, Instruction>
    appendSpeakAndToastWithDepend(List<Instruction> list, String speak, String templateUrl, String query, Instruction prevInstruction) {
        // The Toast carries templateUrl and query. It is appended after the Speak and, like it,
        // depends only on prevInstruction.
        Template.Toast uiContent = new Template.Toast(templateUrl).setQuery(query);
        Instruction<SpeechSynthesizer.Speak> speakInstruction = appendInstructionWithDepend(list, new SpeechSynthesizer.Speak(speak), prevInstruction);
        Instruction<Template.Toast> uiContentInstruction = appendInstructionWithDepend(list, uiContent, prevInstruction);
        return new ImmutablePair<>(speakInstruction, uiContentInstruction);
    }

    /**
     * Overwrites the dialog id in place on every header. A null or empty list is left alone.
     */
    public static void setDialogForInstructions(List<Instruction> instructions, String dialogId) {
        if (instructions != null && !instructions.isEmpty()) {
            for (int i = 0; i < instructions.size(); i++) {
                InstructionHeader header = instructions.get(i).getHeader();
                header.setDialogId(dialogId);
            }
        }
    }


}
