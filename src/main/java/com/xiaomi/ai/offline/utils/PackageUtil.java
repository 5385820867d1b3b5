package com.xiaomi.ai.offline.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {
    public static final String VOICE_ASSIST_NAME = "com.miui.voiceassist";
    public static final String XAEE_NAME = "com.xiaomi.xaee";

    /**
     * Returns an empty string when the package is not found, which callers cannot tell apart from
     * an empty version name.
     */
    public static String getPackageVersion(Context context, String name) {
        PackageManager manager = context.getPackageManager();
        String version = "";
        try {
            version = manager.getPackageInfo(name, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
