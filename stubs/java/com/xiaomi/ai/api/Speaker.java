// Stand-in for the maker's spec SDK namespace "Speaker" (speaker volume).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;

public class Speaker {
    @NamespaceName(namespace = "Speaker", name = "AdjustVolume")
    public static class AdjustVolume implements InstructionPayload {
        private VolumeType type;
        private UnitDef unit;
        private int volumeDelta;

        public AdjustVolume() {
        }

        public VolumeType getType() {
            return type;
        }

        public AdjustVolume setType(VolumeType type) {
            this.type = type;
            return this;
        }

        public UnitDef getUnit() {
            return unit;
        }

        public AdjustVolume setUnit(UnitDef unit) {
            this.unit = unit;
            return this;
        }

        public int getVolumeDelta() {
            return volumeDelta;
        }

        public AdjustVolume setVolumeDelta(int volumeDelta) {
            this.volumeDelta = volumeDelta;
            return this;
        }
    }

    @NamespaceName(namespace = "Speaker", name = "SetVolume")
    public static class SetVolume implements InstructionPayload {
        private VolumeType type;
        private UnitDef unit;
        private int volume;

        public SetVolume() {
        }

        public VolumeType getType() {
            return type;
        }

        public SetVolume setType(VolumeType type) {
            this.type = type;
            return this;
        }

        public UnitDef getUnit() {
            return unit;
        }

        public SetVolume setUnit(UnitDef unit) {
            this.unit = unit;
            return this;
        }

        public int getVolume() {
            return volume;
        }

        public SetVolume setVolume(int volume) {
            this.volume = volume;
            return this;
        }
    }

    public enum UnitDef {
        PERCENT
    }

    public enum VolumeType {
        MEDIA, ALARM, RING, TV_KARAOKE_MICROPHONE
    }
}
