package com.xiaomi.ai.baselibrary.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Device identity for requests and analytics.
 */
public class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * The anonymous device id: the id the system keeps for this app and user, "" when absent.
     */
    public static String getOAIDId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The user agent of this app's requests: package/version and the device.
     */
    public static String getVoiceAssistUserAgent(Context context) {
        return context.getPackageName() + "/" + PackageUtils.getVersionName(context, context.getPackageName())
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
