/*
 * Looks up an installed package through PackageManager with no extra flags, turning
 * NameNotFoundException into null so the getters fall back to -1 or "".
 */
package com.xiaomi.ai.baselibrary.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version figures of an installed package; -1 and "" when the package is not found.
 */
public class PackageUtils {

    private PackageUtils() {
    }

    public static long getVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        // getLongVersionCode joins the major version code and the version code into one long.
        return info == null ? -1 : info.getLongVersionCode();
    }

    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
