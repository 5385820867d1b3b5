// Stand-in for the maker's spec SDK namespace "Network" (payload types and enums).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;


public class Network {
    public enum NetworkType {
        UNKNOWN, WIFI, HOTSPOT
    }

    @NamespaceName(namespace = "Network", name = "TurnOff")
    public static class TurnOff implements InstructionPayload {

        public TurnOff() {
        }
    }

    @NamespaceName(namespace = "Network", name = "TurnOn")
    public static class TurnOn implements InstructionPayload {

        public TurnOn() {
        }
    }
}
