package com.xiaomi.ai.rlogger;

import android.util.Log;

/**
 * The default RLogger sink: every message goes to logcat at its own level.
 */
public class LogcatLogger implements LoggerHooker {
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
}
