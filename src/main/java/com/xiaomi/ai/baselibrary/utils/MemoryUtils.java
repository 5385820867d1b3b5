package com.xiaomi.ai.baselibrary.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * Device memory and storage figures.
 */
public class MemoryUtils {
    private static final long GIB = 1024L * 1024 * 1024;

    private MemoryUtils() {
    }

    /**
     * True when the device's RAM, counted in whole GiB rounded up, is at least the given amount.
     */
    public static boolean runningMemoryComparison(Context context, int gigabytes) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long totalGib = (memoryInfo.totalMem + GIB - 1) / GIB;
        return totalGib >= gigabytes;
    }

    /**
     * Free bytes on the data partition, where the models are stored.
     */
    public static long getAvailableMemorySize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getAvailableBytes();
    }
}
