/*
 * Scans instructions in order and returns the text of the first one named SpeechSynthesizer.Speak,
 * or empty if none matches.
 */
package com.xiaomi.ai.script.utils;

import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.common.Instruction;

import java.util.List;
import java.util.Optional;

public class InsUtils {
    public static Optional<String> extractSpeak(List<Instruction> instructionItemList) {
        for (Instruction ins : instructionItemList) {
            if ("SpeechSynthesizer.Speak".equals(ins.getFullName())) {
                // The payload is cast only after the name check, so a Speak payload is assumed.
                return Optional.of(((SpeechSynthesizer.Speak) ins.getPayload()).getText());
            }
        }
        return Optional.empty();
    }
}
