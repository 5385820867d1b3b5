// Stand-in for the maker's spec SDK com.xiaomi.ai.api.common.InstructionHeader: header of an instruction.
package com.xiaomi.ai.api.common;

import com.xiaomi.common.Optional;

public class InstructionHeader extends MessageHeader {
    private Optional<String> dialogId = Optional.empty();
    private Optional<String> transactionId = Optional.empty();
    private Optional<Boolean> isOffline = Optional.empty();
    private Optional<InstructionDependence> dependence = Optional.empty();

    public InstructionHeader() {
    }

    public InstructionHeader(String namespace, String name) {
        super(namespace, name);
    }

    @Override
    public InstructionHeader setId(String id) {
        super.setId(id);
        return this;
    }

    public Optional<String> getDialogId() {
        return dialogId;
    }

    public InstructionHeader setDialogId(String dialogId) {
        this.dialogId = Optional.ofNullable(dialogId);
        return this;
    }

    public Optional<String> getTransactionId() {
        return transactionId;
    }

    public InstructionHeader setTransactionId(String transactionId) {
        this.transactionId = Optional.ofNullable(transactionId);
        return this;
    }

    public Optional<Boolean> getIsOffline() {
        return isOffline;
    }

    public InstructionHeader setIsOffline(Boolean isOffline) {
        this.isOffline = Optional.ofNullable(isOffline);
        return this;
    }

    public Optional<InstructionDependence> getDependence() {
        return dependence;
    }

    public InstructionHeader setDependence(InstructionDependence dependence) {
        this.dependence = Optional.ofNullable(dependence);
        return this;
    }
}
