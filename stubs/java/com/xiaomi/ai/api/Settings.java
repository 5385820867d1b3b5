// Stand-in for the maker's spec SDK namespace "Settings" (client settings).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.ContextPayload;
import com.xiaomi.ai.api.common.EventPayload;
import com.xiaomi.ai.api.common.NamespaceName;
import com.xiaomi.common.Optional;

public class Settings {
    public static class TuningParams {
        private Optional<Boolean> enableTimeout = Optional.empty();

        public TuningParams() {
        }

        public Optional<Boolean> isEnableTimeout() {
            return enableTimeout;
        }

        public TuningParams setEnableTimeout(boolean enableTimeout) {
            this.enableTimeout = Optional.ofNullable(enableTimeout);
            return this;
        }
    }

    public static class AsrFormat {
        private Optional<String> codec = Optional.empty();

        public AsrFormat() {
        }

        public Optional<String> getCodec() {
            return codec;
        }

        public AsrFormat setCodec(String codec) {
            this.codec = Optional.ofNullable(codec);
            return this;
        }
    }

    public static class AsrConfig {
        private Optional<Boolean> vad = Optional.empty();
        private Optional<AsrFormat> format = Optional.empty();
        private Optional<TuningParams> tuningParams = Optional.empty();

        public AsrConfig() {
        }

        public Optional<Boolean> isVad() {
            return vad;
        }

        public AsrConfig setVad(boolean vad) {
            this.vad = Optional.ofNullable(vad);
            return this;
        }

        public Optional<AsrFormat> getFormat() {
            return format;
        }

        public AsrConfig setFormat(AsrFormat format) {
            this.format = Optional.ofNullable(format);
            return this;
        }

        public Optional<TuningParams> getTuningParams() {
            return tuningParams;
        }

        public AsrConfig setTuningParams(TuningParams tuningParams) {
            this.tuningParams = Optional.ofNullable(tuningParams);
            return this;
        }
    }

    @NamespaceName(namespace = "Settings", name = "ClientInfo")
    public static class ClientInfo implements ContextPayload {
        private Optional<String> deviceId = Optional.empty();
        private Optional<String> engineId = Optional.empty();
        private Optional<String> mode = Optional.empty();
        private Optional<Network.NetworkType> network = Optional.empty();

        public ClientInfo() {
        }

        public Optional<String> getDeviceId() {
            return deviceId;
        }

        public ClientInfo setDeviceId(String deviceId) {
            this.deviceId = Optional.ofNullable(deviceId);
            return this;
        }

        public Optional<String> getEngineId() {
            return engineId;
        }

        public ClientInfo setEngineId(String engineId) {
            this.engineId = Optional.ofNullable(engineId);
            return this;
        }

        public Optional<String> getMode() {
            return mode;
        }

        public ClientInfo setMode(String mode) {
            this.mode = Optional.ofNullable(mode);
            return this;
        }

        public Optional<Network.NetworkType> getNetwork() {
            return network;
        }

        public ClientInfo setNetwork(Network.NetworkType network) {
            this.network = Optional.ofNullable(network);
            return this;
        }
    }

    @NamespaceName(namespace = "Settings", name = "GlobalConfig")
    public static class GlobalConfig implements EventPayload {
        private Optional<AsrConfig> asr = Optional.empty();
        private Optional<TtsConfig> tts = Optional.empty();
        private Optional<ClientInfo> clientInfo = Optional.empty();

        public GlobalConfig() {
        }

        public Optional<AsrConfig> getAsr() {
            return asr;
        }

        public GlobalConfig setAsr(AsrConfig asr) {
            this.asr = Optional.ofNullable(asr);
            return this;
        }

        public Optional<TtsConfig> getTts() {
            return tts;
        }

        public GlobalConfig setTts(TtsConfig tts) {
            this.tts = Optional.ofNullable(tts);
            return this;
        }

        public Optional<ClientInfo> getClientInfo() {
            return clientInfo;
        }

        public GlobalConfig setClientInfo(ClientInfo clientInfo) {
            this.clientInfo = Optional.ofNullable(clientInfo);
            return this;
        }
    }

    public enum TtsAudioType {
        STREAM
    }

    public static class TtsConfig {
        private Optional<String> vendor = Optional.empty();
        private Optional<String> speaker = Optional.empty();
        private Optional<TtsAudioType> audioType = Optional.empty();

        public TtsConfig() {
        }

        public Optional<String> getVendor() {
            return vendor;
        }

        public TtsConfig setVendor(String vendor) {
            this.vendor = Optional.ofNullable(vendor);
            return this;
        }

        public Optional<String> getSpeaker() {
            return speaker;
        }

        public TtsConfig setSpeaker(String speaker) {
            this.speaker = Optional.ofNullable(speaker);
            return this;
        }

        public Optional<TtsAudioType> getAudioType() {
            return audioType;
        }

        public TtsConfig setAudioType(TtsAudioType audioType) {
            this.audioType = Optional.ofNullable(audioType);
            return this;
        }
    }
}
