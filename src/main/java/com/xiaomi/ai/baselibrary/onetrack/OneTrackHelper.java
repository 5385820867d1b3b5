/*
 * Sends analytics events through OneTrack: trackState pulls an event's name, tip and parameters
 * from an EntityClassInterface and passes them to track, which fills in the parameter map, logs it
 * and forwards it to the OneTrackManager singleton.
 */
package com.xiaomi.ai.baselibrary.onetrack;

import android.content.Context;

import com.xiaomi.ai.baselibrary.utils.DeviceUtils;
import com.xiaomi.ai.baselibrary.utils.log.SmartLog;

import java.util.HashMap;
import java.util.Map;

public class OneTrackHelper {

    private static final String TAG = "AiSmartLog_OneTrackHelper";

    public static void track(Context context, String eventName, String tip, Map<String, Object> map) {
        // A null map becomes a new one; a given map is changed in place, so the caller's map ends
        // up holding the added tip and device id.
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(OtConstants.OT_PARAMS_TIP, tip);
        // 未指定设备号时补上 OAID
        if (map.get(OtConstants.KEY_DEVICE_ID) == null) {
            map.put(OtConstants.KEY_DEVICE_ID, DeviceUtils.getOAIDId(context));
        }

        SmartLog.d(TAG, "deviceId eventName = " + eventName + ", tip = " + tip + ", params = " + map);

        OneTrackManager.getInstance().track(eventName, map);
    }

    public static void trackState(Context context, EntityClassInterface entity) {
        track(context, entity.getEventName(), entity.getOneTrackTip(), entity.getOneTrackParams());
    }
}
