// Stand-in for the maker's RPC client library logger com.xiaomi.ai.android.rpcclient.log.RLogger:
// passes each line to the hooker the app sets (logcat until then).
package com.xiaomi.ai.android.rpcclient.log;

import android.util.Log;

public final class RLogger {
    private static volatile LoggerHooker sHooker = new LoggerHooker() {
        @Override
        public void d(String tag, String msg) {
            Log.d(tag, msg);
        }

        @Override
        public void e(String tag, String msg) {
            Log.e(tag, msg);
        }

        @Override
        public void i(String tag, String msg) {
            Log.i(tag, msg);
        }

        @Override
        public void w(String tag, String msg) {
            Log.w(tag, msg);
        }
    };

    private RLogger() {
    }

    public static void setLogHooker(LoggerHooker hooker) {
        if (hooker != null) {
            sHooker = hooker;
        }
    }

    public static void d(String tag, String msg) {
        sHooker.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        sHooker.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        sHooker.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        sHooker.w(tag, msg);
    }
}
