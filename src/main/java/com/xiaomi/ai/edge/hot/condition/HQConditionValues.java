package com.xiaomi.ai.edge.hot.condition;

/**
 * Reads a condition value that lists names separated by commas.
 */
final class HQConditionValues {

    private HQConditionValues() {
    }

    static boolean contains(String value, String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        for (String one : value.split(",")) {
            if (one.trim().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
