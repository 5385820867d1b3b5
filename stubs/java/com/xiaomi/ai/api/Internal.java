// Stand-in for the maker's spec SDK namespace "Internal" (payload types and enums).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.ContextPayload;
import com.xiaomi.ai.api.common.NamespaceName;


public class Internal {
    @NamespaceName(namespace = "Internal", name = "OfflineExecution")
    public static class OfflineExecution implements ContextPayload {

        public OfflineExecution() {
        }
    }
}
