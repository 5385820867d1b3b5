// Stand-in for the maker's spec SDK namespace "Internal" (offline execution state).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.ContextPayload;
import com.xiaomi.ai.api.common.NamespaceName;
import com.xiaomi.common.Optional;

public class Internal {
    public static class TtsChangedInfo {
        private boolean ttsChanged;

        public TtsChangedInfo() {
        }

        public boolean isTtsChanged() {
            return ttsChanged;
        }

        public TtsChangedInfo setTtsChanged(boolean ttsChanged) {
            this.ttsChanged = ttsChanged;
            return this;
        }
    }

    @NamespaceName(namespace = "Internal", name = "OfflineExecution")
    public static class OfflineExecution implements ContextPayload {
        private Optional<TtsChangedInfo> ttsChanged = Optional.empty();

        public OfflineExecution() {
        }

        public Optional<TtsChangedInfo> getTtsChanged() {
            return ttsChanged;
        }

        public OfflineExecution setTtsChanged(TtsChangedInfo ttsChanged) {
            this.ttsChanged = Optional.ofNullable(ttsChanged);
            return this;
        }
    }
}
