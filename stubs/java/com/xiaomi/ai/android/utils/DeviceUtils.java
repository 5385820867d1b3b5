// Stand-in for the maker's Android SDK com.xiaomi.ai.android.utils.DeviceUtils: a device id kept
// in the app's preferences (made once, at random).
package com.xiaomi.ai.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceUtils {
    private static final String PREFS = "aivs_device";
    private static final String KEY = "device_id";

    private DeviceUtils() {
    }

    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
