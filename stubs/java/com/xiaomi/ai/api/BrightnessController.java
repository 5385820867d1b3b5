// Stand-in for the maker's spec SDK namespace "BrightnessController" (payload types and enums).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;


public class BrightnessController {
    @NamespaceName(namespace = "BrightnessController", name = "AdjustBrightness")
    public static class AdjustBrightness implements InstructionPayload {

        public AdjustBrightness() {
        }
    }

    @NamespaceName(namespace = "BrightnessController", name = "SetBrightness")
    public static class SetBrightness implements InstructionPayload {

        public SetBrightness() {
        }
    }
}
