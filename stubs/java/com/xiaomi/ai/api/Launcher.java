// Stand-in for the maker's spec SDK namespace "Launcher" (payload types and enums).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;


public class Launcher {
    @NamespaceName(namespace = "Launcher", name = "LaunchApp")
    public static class LaunchApp implements InstructionPayload {

        public LaunchApp() {
        }
    }

    @NamespaceName(namespace = "Launcher", name = "LaunchShortcut")
    public static class LaunchShortcut implements InstructionPayload {

        public LaunchShortcut() {
        }
    }

    public enum LaunchTargetType {
        ANDROID_FULL_SEARCH, MAPPING
    }
}
