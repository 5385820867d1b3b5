/*
 * Base for runtime conditions: it holds the raw value string, empty by default, that each
 * subclass's meet checks against a request environment.
 */
package com.xiaomi.ai.edge.hot.condition;

import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;

public abstract class HQCondition {

    private String conditionValue = "";

    public String getConditionValue() {
        return conditionValue;
    }

    public void setConditionValue(String conditionValue) {
        this.conditionValue = conditionValue;
    }

    public abstract boolean meet(EdgeRequestEnv requestEnv);
}
