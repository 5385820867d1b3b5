package com.xiaomi.ai.edge.common.platform;

import java.util.List;
import java.util.Map;

/**
 * For each instruction that has an entry: the names it takes and the values allowed for each.
 */
public class ValidInstResponse {
    private Map<String, Map<String, List<String>>> validateInstructions;

    public Map<String, Map<String, List<String>>> getValidateInstructions() {
        return validateInstructions;
    }

    public void setValidateInstructions(Map<String, Map<String, List<String>>> validateInstructions) {
        this.validateInstructions = validateInstructions;
    }

    @Override
    public String toString() {
        return "ValidInstResponse{validateInstructions=" + validateInstructions + '}';
    }
}
