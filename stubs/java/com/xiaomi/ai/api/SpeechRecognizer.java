// Stand-in for the maker's spec SDK namespace "SpeechRecognizer" (payload types and enums).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.EventPayload;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;


public class SpeechRecognizer {
    @NamespaceName(namespace = "SpeechRecognizer", name = "Cancel")
    public static class Cancel implements EventPayload {

        public Cancel() {
        }
    }

    @NamespaceName(namespace = "SpeechRecognizer", name = "DuplexRecognizeFinished")
    public static class DuplexRecognizeFinished implements EventPayload {

        public DuplexRecognizeFinished() {
        }
    }

    @NamespaceName(namespace = "SpeechRecognizer", name = "DuplexRecognizeStarted")
    public static class DuplexRecognizeStarted implements EventPayload {

        public DuplexRecognizeStarted() {
        }
    }

    @NamespaceName(namespace = "SpeechRecognizer", name = "ExpectSpeech")
    public static class ExpectSpeech implements InstructionPayload {

        public ExpectSpeech() {
        }
    }

    @NamespaceName(namespace = "SpeechRecognizer", name = "Recognize")
    public static class Recognize implements EventPayload {

        public Recognize() {
        }
    }

    @NamespaceName(namespace = "SpeechRecognizer", name = "RecognizeResult")
    public static class RecognizeResult implements InstructionPayload {

        public RecognizeResult() {
        }
    }

    public static class RecognizeResultItem {

        public RecognizeResultItem() {
        }
    }

    @NamespaceName(namespace = "SpeechRecognizer", name = "RecognizeStreamFinished")
    public static class RecognizeStreamFinished implements EventPayload {

        public RecognizeStreamFinished() {
        }
    }

    @NamespaceName(namespace = "SpeechRecognizer", name = "RecognizeStreamStarted")
    public static class RecognizeStreamStarted implements EventPayload {

        public RecognizeStreamStarted() {
        }
    }

    @NamespaceName(namespace = "SpeechRecognizer", name = "StopCapture")
    public static class StopCapture implements InstructionPayload {

        public StopCapture() {
        }
    }
}
