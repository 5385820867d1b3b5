// Stand-in for the maker's spec SDK namespace "Speaker" (payload types and enums).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;


public class Speaker {
    @NamespaceName(namespace = "Speaker", name = "AdjustVolume")
    public static class AdjustVolume implements InstructionPayload {

        public AdjustVolume() {
        }
    }

    @NamespaceName(namespace = "Speaker", name = "SetVolume")
    public static class SetVolume implements InstructionPayload {

        public SetVolume() {
        }
    }

    public enum UnitDef {
        PERCENT
    }

    public enum VolumeType {
        MEDIA, ALARM, RING, TV_KARAOKE_MICROPHONE
    }
}
