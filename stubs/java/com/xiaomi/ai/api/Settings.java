// Stand-in for the maker's spec SDK namespace "Settings" (payload types and enums).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.ContextPayload;
import com.xiaomi.ai.api.common.EventPayload;
import com.xiaomi.ai.api.common.NamespaceName;


public class Settings {
    public static class AsrConfig {

        public AsrConfig() {
        }
    }

    @NamespaceName(namespace = "Settings", name = "ClientInfo")
    public static class ClientInfo implements ContextPayload {

        public ClientInfo() {
        }
    }

    @NamespaceName(namespace = "Settings", name = "GlobalConfig")
    public static class GlobalConfig implements EventPayload {

        public GlobalConfig() {
        }
    }

    public enum TtsAudioType {
        STREAM
    }

    public static class TtsConfig {

        public TtsConfig() {
        }
    }
}
