// Stand-in for the maker's spec SDK namespace "Bluetooth" (Bluetooth switch).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;

public class Bluetooth {
    @NamespaceName(namespace = "Bluetooth", name = "TurnOff")
    public static class TurnOff implements InstructionPayload {
        public TurnOff() {
        }
    }

    @NamespaceName(namespace = "Bluetooth", name = "TurnOn")
    public static class TurnOn implements InstructionPayload {
        public TurnOn() {
        }
    }
}
