package com.xiaomi.ai.edge.hot.condition;

import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.util.EdgeStringUtils;

import org.json.JSONObject;

/**
 * The value lists package names separated by commas. The foreground app the client sent in the
 * context ("package_name") must be one of them.
 */
public class HQConditionOfForegroundApp extends HQCondition {

    @Override
    public boolean meet(EdgeRequestEnv requestEnv) {
        if (EdgeStringUtils.isEmpty(getConditionValue())) {
            return true;
        }
        JSONObject app = requestEnv == null || requestEnv.getContext() == null ? null : requestEnv.getContext().getForcegroundApp();
        return app != null && HQConditionValues.contains(getConditionValue(), app.optString("package_name", null));
    }
}
