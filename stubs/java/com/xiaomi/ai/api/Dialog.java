// Stand-in for the maker's spec SDK namespace "Dialog" (dialog control).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;
import com.xiaomi.common.Optional;

public class Dialog {
    public enum DialogRejectType {
        NON_HUMAN
    }

    public static class DialogState extends com.xiaomi.ai.api.intent.dialog.DialogState {
        public DialogState() {
        }
    }

    @NamespaceName(namespace = "Dialog", name = "ExitContinuousDialog")
    public static class ExitContinuousDialog implements InstructionPayload {
        public ExitContinuousDialog() {
        }
    }

    @NamespaceName(namespace = "Dialog", name = "Finish")
    public static class Finish implements InstructionPayload {
        public Finish() {
        }
    }

    @NamespaceName(namespace = "Dialog", name = "Reject")
    public static class Reject implements InstructionPayload {
        private Optional<String> query = Optional.empty();
        private Optional<DialogRejectType> rejectType = Optional.empty();

        public Reject() {
        }

        public Optional<String> getQuery() {
            return query;
        }

        public Reject setQuery(String query) {
            this.query = Optional.ofNullable(query);
            return this;
        }

        public Optional<DialogRejectType> getRejectType() {
            return rejectType;
        }

        public Reject setRejectType(DialogRejectType rejectType) {
            this.rejectType = Optional.ofNullable(rejectType);
            return this;
        }
    }

    @NamespaceName(namespace = "Dialog", name = "TurnOffContinuousDialog")
    public static class TurnOffContinuousDialog implements InstructionPayload {
        public TurnOffContinuousDialog() {
        }
    }

    @NamespaceName(namespace = "Dialog", name = "TurnOnContinuousDialog")
    public static class TurnOnContinuousDialog implements InstructionPayload {
        public TurnOnContinuousDialog() {
        }
    }
}
