/*
 * Thin logging facade that forwards every level to RLogger and always returns 0. Only d() is
 * gated: sDebug is true on any non-user build, or when the persist.sys.ai.smartlog.debug property
 * reads true, with true passed as its default.
 */
package com.xiaomi.ai.baselibrary.utils.log;

import android.os.Build;

import com.xiaomi.ai.baselibrary.utils.system.SystemProperties;
import com.xiaomi.ai.rlogger.RLogger;

/**
 * 日志工具，统一通过 RLogger 输出
 */
public class SmartLog {
    public static final String TAG_AI_SMARTLOG_PRE = "AiSmartLog_";

    /**
     * Computed once at class load. Because the field is public and not final, callers can change
     * it later, and d() sees the new value on its next call.
     */
    public static boolean sDebug = (!Build.TYPE.equalsIgnoreCase("user") ||
            SystemProperties.getBoolean("persist.sys.ai.smartlog.debug", true));

    public static int d(String tag, String msg) {
        if (!sDebug) {
            return 0;
        }

        RLogger.d(tag, msg);
        return 0;
    }

    public static int e(String tag, String msg, Exception ex) {
        // The exception text is appended with no separator: msg "load failed" with an IOException
        // logs "load failedjava.io.IOException...". ex must be non-null because toString() is
        // called on it.
        RLogger.e(tag, msg + ex.toString());
        return 0;
    }

    public static int e(String tag, String msg) {
        RLogger.e(tag, msg);
        return 0;
    }

    public static int i(String tag, String msg) {
        RLogger.i(tag, msg);
        return 0;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static int v(String tag, String msg) {
        RLogger.v(tag, msg);
        return 0;
    }

    public static int w(String tag, String msg) {
        RLogger.w(tag, msg);
        return 0;
    }
}
