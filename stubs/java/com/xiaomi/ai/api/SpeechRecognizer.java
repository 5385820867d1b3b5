// Stand-in for the maker's spec SDK namespace "SpeechRecognizer" (speech recognition).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.EventPayload;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;
import com.xiaomi.common.Optional;

import java.util.List;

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
        private Optional<Integer> timeoutInMs = Optional.empty();

        public ExpectSpeech() {
        }

        public Optional<Integer> getTimeoutInMs() {
            return timeoutInMs;
        }

        public ExpectSpeech setTimeoutInMs(int timeoutInMs) {
            this.timeoutInMs = Optional.ofNullable(timeoutInMs);
            return this;
        }
    }

    @NamespaceName(namespace = "SpeechRecognizer", name = "Recognize")
    public static class Recognize implements EventPayload {
        private Optional<Settings.AsrConfig> asr = Optional.empty();
        private Optional<Settings.TtsConfig> tts = Optional.empty();
        private Optional<Boolean> isUsingLocalVad = Optional.empty();

        public Recognize() {
        }

        public Optional<Settings.AsrConfig> getAsr() {
            return asr;
        }

        public Recognize setAsr(Settings.AsrConfig asr) {
            this.asr = Optional.ofNullable(asr);
            return this;
        }

        public Optional<Settings.TtsConfig> getTts() {
            return tts;
        }

        public Recognize setTts(Settings.TtsConfig tts) {
            this.tts = Optional.ofNullable(tts);
            return this;
        }

        public Optional<Boolean> isUsingLocalVad() {
            return isUsingLocalVad;
        }

        public Recognize setIsUsingLocalVad(boolean isUsingLocalVad) {
            this.isUsingLocalVad = Optional.ofNullable(isUsingLocalVad);
            return this;
        }
    }

    @NamespaceName(namespace = "SpeechRecognizer", name = "RecognizeResult")
    public static class RecognizeResult implements InstructionPayload {
        private boolean isFinal;
        private List<RecognizeResultItem> results;

        public RecognizeResult() {
        }

        public boolean isFinal() {
            return isFinal;
        }

        public RecognizeResult setIsFinal(boolean isFinal) {
            this.isFinal = isFinal;
            return this;
        }

        public List<RecognizeResultItem> getResults() {
            return results;
        }

        public RecognizeResult setResults(List<RecognizeResultItem> results) {
            this.results = results;
            return this;
        }
    }

    public static class RecognizeResultItem {
        private String text;
        private Optional<Double> confidence = Optional.empty();

        public RecognizeResultItem() {
        }

        public String getText() {
            return text;
        }

        public RecognizeResultItem setText(String text) {
            this.text = text;
            return this;
        }

        public Optional<Double> getConfidence() {
            return confidence;
        }

        public RecognizeResultItem setConfidence(double confidence) {
            this.confidence = Optional.ofNullable(confidence);
            return this;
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
