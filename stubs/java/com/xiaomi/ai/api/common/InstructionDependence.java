// Stand-in for the maker's spec SDK com.xiaomi.ai.api.common.InstructionDependence: the instruction id one depends on.
package com.xiaomi.ai.api.common;

import com.xiaomi.common.Optional;

public class InstructionDependence {
    private String id;
    private Optional<String> condition = Optional.empty();

    public InstructionDependence() {
    }

    public InstructionDependence(String id, Optional<String> condition) {
        this.id = id;
        this.condition = condition;
    }

    public String getId() {
        return id;
    }

    public Optional<String> getCondition() {
        return condition;
    }
}
