/*
 * Builds HQCondition objects from JSON entries: the entry's name picks a registered subclass, and
 * its value becomes the condition value.
 */
package com.xiaomi.ai.edge.hot.condition;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HQConditionFactory {

    private static Map<String, Class<? extends HQCondition>> factoryMap;

    static {
        factoryMap = new HashMap<>();
        // Only these four names are known; any other name makes parseCondition return null, which
        // HotQueryFacade.parse treats as an unmet condition.
        factoryMap.put("require_device_mode", HQConditionOfDeviceMode.class);
        factoryMap.put("require_foreground_app", HQConditionOfForegroundApp.class);
        factoryMap.put("require_device_name", HQConditionOfDeviceName.class);
        factoryMap.put("require_version", HQConditionOfVersion.class);
    }

    private HQConditionFactory() {
        throw new IllegalStateException("Utility class");
    }

    public static HQCondition parseCondition(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }

        String name = jsonObject.optString("name", "");
        Class<? extends HQCondition> conditionClass = factoryMap.get(name);
        if (null != conditionClass) {
            try {
                // Each class is built through its no-arg constructor by reflection; a failure
                // prints a trace and falls through to null. A missing value becomes the empty
                // string.
                HQCondition condition = conditionClass.newInstance();
                condition.setConditionValue(jsonObject.optString("value", ""));
                return condition;
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
