/*
 * Static logging facade that filters calls by a shared numeric level and forwards the rest to a
 * replaceable LoggerHooker, which starts as a LogcatLogger. Each of d, i, w and e checks sLogLevel
 * against its own threshold, may prefix the tag with thread details, then calls the matching
 * hooker method; v goes through i.
 */
package com.xiaomi.ai.rlogger;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class RLogger {
    public static final int LOG_LEVEL_ERROR = 0; // 错误信息
    public static final int LOG_LEVEL_WARN = 1; // 警告信息
    public static final int LOG_LEVEL_INFO = 2; // 基本信息
    public static final int LOG_LEVEL_DEBUG = 3; // 调试信息
    private static boolean needThreadTag = false;
    /**
     * A higher level lets more through. At the default of 2, i, w and e are forwarded, while d,
     * which needs 3, is dropped.
     */
    private static int sLogLevel = LOG_LEVEL_INFO; // 默认Info
    private static LoggerHooker sLoggerHooker = new LogcatLogger();

    private RLogger() {

    }

    public static void d(String tag, String msg) {
        if (sLogLevel >= LOG_LEVEL_DEBUG) {
            sLoggerHooker.d(getThreadTag(tag), msg);
        }
    }

    public static void e(String tag, String msg) {
        // Error needs only level 0, so it is dropped only when the level is set below zero.
        if (sLogLevel >= LOG_LEVEL_ERROR) {
            sLoggerHooker.e(getThreadTag(tag), msg);
        }
    }

    public static int getLogLevel() {
        return sLogLevel;
    }

    private static String getThreadTag(String tag) {
        if (needThreadTag) {
            String taskName = Thread.currentThread().getName();
            // Thread names over 64 characters are cut to 64, giving a prefix like "[RPCClient
            // 12-main] tag"; a null name is appended as "null".
            if (taskName != null && taskName.length() > 64) {
                taskName = taskName.substring(0, 64);
            }
            tag = new StringBuilder().append("[RPCClient ").append(Thread.currentThread().getId()).append("-")
                    .append(taskName).append("] ").append(tag).toString();
        }
        return tag;
    }

    public static void i(String tag, String msg) {
        if (sLogLevel >= LOG_LEVEL_INFO) {
            sLoggerHooker.i(getThreadTag(tag), msg);
        }
    }

    public static void setLogHooker(LoggerHooker logHooker) {
        // Every later call that passes the level check calls this hooker, so it must be non-null.
        sLoggerHooker = logHooker;
    }

    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    public static void v(String tag, String msg) {
        i(tag, msg);
    }

    public static String throwableToString(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The stack trace is written into the StringWriter, so the returned text is exactly what
        // printStackTrace would print.
        throwable.printStackTrace(pw);
        return sw.toString();
    }

    public static void w(String tag, String msg) {
        if (sLogLevel >= LOG_LEVEL_WARN) {
            sLoggerHooker.w(getThreadTag(tag), msg);
        }
    }
}
