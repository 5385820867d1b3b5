// Stand-in for the maker's spec SDK namespace "SpeechSynthesizer" (speech synthesis).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.EventPayload;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;
import com.xiaomi.common.Optional;

public class SpeechSynthesizer {
    @NamespaceName(namespace = "SpeechSynthesizer", name = "FinishSpeakStream")
    public static class FinishSpeakStream implements InstructionPayload {
        public FinishSpeakStream() {
        }
    }

    @NamespaceName(namespace = "SpeechSynthesizer", name = "Speak")
    public static class Speak implements InstructionPayload {
        private String text;
        private Optional<String> url = Optional.empty();
        private Optional<Common.TTSCodec> codec = Optional.empty();
        private Optional<Integer> sampleRate = Optional.empty();
        private Optional<Boolean> needCache = Optional.empty();

        public Speak() {
        }

        public Speak(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public Speak setText(String text) {
            this.text = text;
            return this;
        }

        public Optional<String> getUrl() {
            return url;
        }

        public Speak setUrl(String url) {
            this.url = Optional.ofNullable(url);
            return this;
        }

        public Optional<Common.TTSCodec> getCodec() {
            return codec;
        }

        public Speak setCodec(Common.TTSCodec codec) {
            this.codec = Optional.ofNullable(codec);
            return this;
        }

        public Optional<Integer> getSampleRate() {
            return sampleRate;
        }

        public Speak setSampleRate(int sampleRate) {
            this.sampleRate = Optional.ofNullable(sampleRate);
            return this;
        }

        public Optional<Boolean> isNeedCache() {
            return needCache;
        }

        public Speak setNeedCache(boolean needCache) {
            this.needCache = Optional.ofNullable(needCache);
            return this;
        }
    }

    @NamespaceName(namespace = "SpeechSynthesizer", name = "Synthesize")
    public static class Synthesize implements EventPayload {
        private String text;
        private Optional<Settings.TtsConfig> tts = Optional.empty();

        public Synthesize() {
        }

        public Synthesize(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public Synthesize setText(String text) {
            this.text = text;
            return this;
        }

        public Optional<Settings.TtsConfig> getTts() {
            return tts;
        }

        public Synthesize setTts(Settings.TtsConfig tts) {
            this.tts = Optional.ofNullable(tts);
            return this;
        }
    }
}
