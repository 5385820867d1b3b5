/*
 * Output sink that RLogger calls once a message passes its level filter.
 */
package com.xiaomi.ai.android.rpcserver.log;

public interface LoggerHooker {
    void d(String tag, String msg);
    void e(String tag, String msg);
    void i(String tag, String msg);
    void w(String tag, String msg);
}
