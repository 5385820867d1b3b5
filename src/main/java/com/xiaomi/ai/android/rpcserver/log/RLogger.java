/*
 * Static logging front end: each level method checks the message level against a global threshold,
 * optionally prefixes the tag with the calling thread, then hands the pair to the current
 * LoggerHooker, which is LogcatLogger until replaced. throwableToString turns exceptions into text
 * for these calls.
 */
package com.xiaomi.ai.android.rpcserver.log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class RLogger {

    /**
     * Levels rise with verbosity, and a message is emitted when the threshold is at least its
     * level, so at the default INFO the d calls are dropped while e, w and i pass.
     */
    public static final int LOG_LEVEL_ERROR = 0;
    public static final int LOG_LEVEL_WARN = 1;
    public static final int LOG_LEVEL_INFO = 2;
    public static final int LOG_LEVEL_DEBUG = 3;

    private static int sLogLevel = LOG_LEVEL_INFO;

    private static LoggerHooker sLoggerHooker = new LogcatLogger();
    private static boolean needThreadTag = false;

    public static int getLogLevel() {
        return sLogLevel;
    }

    /**
     * A null hooker makes every later call that passes the level check throw NullPointerException.
     */
    public static void setLogHooker(LoggerHooker h) {
        sLoggerHooker = h;
    }

    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    public static void d(String tag, String msg) {
        if (sLogLevel >= LOG_LEVEL_DEBUG) {
            tag = getThreadTag(tag);
            sLoggerHooker.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sLogLevel >= LOG_LEVEL_ERROR) {
            tag = getThreadTag(tag);
            sLoggerHooker.e(tag, msg);
        }
    }

    /**
     * When enabled, turns tag "X" on thread 12 named "main" into "[RPCServer 12-main] X", cutting
     * thread names to 64 characters.
     */
    private static String getThreadTag(String tag) {
        if (needThreadTag) {
            String threadName = Thread.currentThread().getName();
            int maxNameLength = 64;
            if (threadName != null && threadName.length() > maxNameLength) {
                threadName = threadName.substring(0, maxNameLength);
            }
            tag = "[RPCServer " + Thread.currentThread().getId() + "-" + threadName + "] " + tag;
        }
        return tag;
    }

    public static void i(String tag, String msg) {
        if (sLogLevel >= LOG_LEVEL_INFO) {
            tag = getThreadTag(tag);
            sLoggerHooker.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sLogLevel >= LOG_LEVEL_WARN) {
            tag = getThreadTag(tag);
            sLoggerHooker.w(tag, msg);
        }
    }

    private RLogger() {
    }

    public static String throwableToString(Throwable t) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        t.printStackTrace(printWriter);
        return stringWriter.toString();
    }
}
