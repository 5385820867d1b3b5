/*
 * Default LoggerHooker that RLogger installs: each of the four level methods hands its tag and
 * message unchanged to the matching SLogger method.
 */
package com.xiaomi.ai.android.rpcserver.log;

import com.xiaomi.ai.offline.log.SLogger;

public class LogcatLogger implements LoggerHooker {
    @Override
    public void d(String tag, String msg) {
        SLogger.d(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        SLogger.e(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        SLogger.i(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        SLogger.w(tag, msg);
    }
}
