/*
 * Sink for tag and message pairs, which RLogger forwards its filtered log calls to.
 */
package com.xiaomi.ai.rlogger;

public interface LoggerHooker {
    void d(String tag, String msg);

    void e(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);
}
