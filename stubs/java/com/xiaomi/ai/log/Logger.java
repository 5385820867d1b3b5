// Stand-in for the maker's SDK logger com.xiaomi.ai.log.Logger. Callers use both its plain names
// (debug/info/warn/error) and its short ones (a=debug, b=error, c=info, d=warn, e=error).
package com.xiaomi.ai.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Logger {
    public static final int LOG_LEVEL_ERROR = 0;
    public static final int LOG_LEVEL_WARN = 1;
    public static final int LOG_LEVEL_INFO = 2;
    public static final int LOG_LEVEL_DEBUG = 3;

    private static volatile int sLogLevel = LOG_LEVEL_INFO;
    private static volatile boolean sThreadTag = true;
    private static volatile LoggerHooker sHooker = new LoggerHooker() {
        @Override
        public void d(String tag, String msg) {
            Log.d(tag, msg);
        }

        @Override
        public void i(String tag, String msg) {
            Log.i(tag, msg);
        }

        @Override
        public void w(String tag, String msg) {
            Log.w(tag, msg);
        }

        @Override
        public void e(String tag, String msg) {
            Log.e(tag, msg);
        }
    };

    private Logger() {
    }

    public static void setLoggerHooker(LoggerHooker hooker) {
        if (hooker != null) {
            sHooker = hooker;
        }
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static int getLogLevel() {
        return sLogLevel;
    }

    public static void enableThreadTag(boolean enable) {
        sThreadTag = enable;
    }

    private static String tag(String tag) {
        return sThreadTag ? "[" + Thread.currentThread().getName() + "] " + tag : tag;
    }

    public static void debug(String tag, String msg) {
        if (sLogLevel >= LOG_LEVEL_DEBUG) {
            sHooker.d(tag(tag), msg);
        }
    }

    public static void info(String tag, String msg) {
        if (sLogLevel >= LOG_LEVEL_INFO) {
            sHooker.i(tag(tag), msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (sLogLevel >= LOG_LEVEL_WARN) {
            sHooker.w(tag(tag), msg);
        }
    }

    public static void error(String tag, String msg) {
        sHooker.e(tag(tag), msg);
    }

    public static void a(String tag, String msg) {
        debug(tag, msg);
    }

    public static void b(String tag, String msg) {
        error(tag, msg);
    }

    public static void c(String tag, String msg) {
        info(tag, msg);
    }

    public static void d(String tag, String msg) {
        warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static String throwableToString(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
