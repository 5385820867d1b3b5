// Stand-in for the maker's spec SDK namespace "SpeechSynthesizer" (payload types and enums).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.EventPayload;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;


public class SpeechSynthesizer {
    @NamespaceName(namespace = "SpeechSynthesizer", name = "FinishSpeakStream")
    public static class FinishSpeakStream implements InstructionPayload {

        public FinishSpeakStream() {
        }
    }

    @NamespaceName(namespace = "SpeechSynthesizer", name = "Speak")
    public static class Speak implements InstructionPayload {

        public Speak() {
        }
    }

    @NamespaceName(namespace = "SpeechSynthesizer", name = "Synthesize")
    public static class Synthesize implements EventPayload {

        public Synthesize() {
        }
    }
}
