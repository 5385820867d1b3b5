package com.xiaomi.ai.edge.hot.condition;

import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.util.EdgeStringUtils;
import com.xiaomi.ai.edge.util.EdgeUserAgentUtils;

/**
 * The value lists device names separated by commas. The model or the device that the user agent
 * names must be one of them.
 */
public class HQConditionOfDeviceName extends HQCondition {

    @Override
    public boolean meet(EdgeRequestEnv requestEnv) {
        if (EdgeStringUtils.isEmpty(getConditionValue())) {
            return true;
        }
        if (requestEnv == null) {
            return false;
        }
        for (String name : EdgeUserAgentUtils.getDeviceInfo(requestEnv.getUserAgent())) {
            if (HQConditionValues.contains(getConditionValue(), name)) {
                return true;
            }
        }
        return false;
    }
}
