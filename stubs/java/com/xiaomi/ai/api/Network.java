// Stand-in for the maker's spec SDK namespace "Network" (network switches).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;

public class Network {
    public enum NetworkType {
        UNKNOWN, WIFI, HOTSPOT
    }

    @NamespaceName(namespace = "Network", name = "TurnOff")
    public static class TurnOff implements InstructionPayload {
        private NetworkType type;

        public TurnOff() {
        }

        public TurnOff(NetworkType type) {
            this.type = type;
        }

        public NetworkType getType() {
            return type;
        }

        public TurnOff setType(NetworkType type) {
            this.type = type;
            return this;
        }
    }

    @NamespaceName(namespace = "Network", name = "TurnOn")
    public static class TurnOn implements InstructionPayload {
        private NetworkType type;

        public TurnOn() {
        }

        public TurnOn(NetworkType type) {
            this.type = type;
        }

        public NetworkType getType() {
            return type;
        }

        public TurnOn setType(NetworkType type) {
            this.type = type;
            return this;
        }
    }
}
