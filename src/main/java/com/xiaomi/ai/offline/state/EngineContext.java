/*
 * Holds one engine's speech settings: two SpeechContext instances, built with true and false, plus
 * ASR, TTS and client-info configs. Every setter ignores null, so a config can be replaced but
 * never cleared; ASR and TTS configs read as null until first set, while client info starts as a
 * default-constructed instance.
 */
package com.xiaomi.ai.offline.state;

import com.xiaomi.ai.api.Settings;
import com.xiaomi.ai.offline.context.SpeechContext;

public class EngineContext {
    private final SpeechContext mGlobalContext = new SpeechContext(true);
    private final SpeechContext mTempContext = new SpeechContext(false);
    private Settings.AsrConfig asrConfig;
    private Settings.TtsConfig ttsConfig;
    private Settings.ClientInfo clientInfo = new Settings.ClientInfo();

    public Settings.AsrConfig getAsrConfig() {
        return asrConfig;
    }

    public Settings.ClientInfo getClientInfo() {
        return clientInfo;
    }

    public SpeechContext getGlobalContext() {
        return mGlobalContext;
    }

    public SpeechContext getTempContext() {
        return mTempContext;
    }

    public Settings.TtsConfig getTtsConfig() {
        return ttsConfig;
    }

    /**
     * The null check here and in the other setters means getAsrConfig returns null only before the
     * first non-null call.
     */
    public void setAsrConfig(Settings.AsrConfig config) {
        if (config != null) {
            asrConfig = config;
        }
    }

    public void setClientInfo(Settings.ClientInfo info) {
        if (info != null) {
            clientInfo = info;
        }
    }

    public void setTtsConfig(Settings.TtsConfig config) {
        if (config != null) {
            ttsConfig = config;
        }
    }

}
