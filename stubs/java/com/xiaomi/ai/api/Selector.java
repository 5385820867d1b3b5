// Stand-in for the maker's spec SDK namespace "Selector" (choosing an item).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;

public class Selector {
    @NamespaceName(namespace = "Selector", name = "Select")
    public static class Select implements InstructionPayload {
        private int index;

        public Select() {
        }

        public int getIndex() {
            return index;
        }

        public Select setIndex(int index) {
            this.index = index;
            return this;
        }
    }
}
