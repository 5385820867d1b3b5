package com.xiaomi.ai.edge.hot.condition;

import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.util.EdgeStringUtils;

/**
 * The value lists the device modes that may use the result, separated by commas, for example
 * "Automotive_Mi". The request's device mode must be one of them.
 */
public class HQConditionOfDeviceMode extends HQCondition {

    @Override
    public boolean meet(EdgeRequestEnv requestEnv) {
        if (EdgeStringUtils.isEmpty(getConditionValue())) {
            return true;
        }
        String mode = requestEnv == null || requestEnv.getDevice() == null ? null : requestEnv.getDevice().getMode();
        return HQConditionValues.contains(getConditionValue(), mode);
    }
}
