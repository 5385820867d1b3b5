// Stand-in for the maker's spec SDK namespace "BrightnessController" (screen brightness).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;

public class BrightnessController {
    @NamespaceName(namespace = "BrightnessController", name = "AdjustBrightness")
    public static class AdjustBrightness implements InstructionPayload {
        private int brightnessDelta;

        public AdjustBrightness() {
        }

        public AdjustBrightness(int brightnessDelta) {
            this.brightnessDelta = brightnessDelta;
        }

        public int getBrightnessDelta() {
            return brightnessDelta;
        }

        public AdjustBrightness setBrightnessDelta(int brightnessDelta) {
            this.brightnessDelta = brightnessDelta;
            return this;
        }
    }

    @NamespaceName(namespace = "BrightnessController", name = "SetBrightness")
    public static class SetBrightness implements InstructionPayload {
        private int brightness;

        public SetBrightness() {
        }

        public SetBrightness(int brightness) {
            this.brightness = brightness;
        }

        public int getBrightness() {
            return brightness;
        }

        public SetBrightness setBrightness(int brightness) {
            this.brightness = brightness;
            return this;
        }
    }
}
