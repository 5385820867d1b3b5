// Stand-in for the maker's spec SDK namespace "Selector" (payload types and enums).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;


public class Selector {
    @NamespaceName(namespace = "Selector", name = "Select")
    public static class Select implements InstructionPayload {

        public Select() {
        }
    }
}
