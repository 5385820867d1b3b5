/*
 * Sink that SLogger forwards each level's tag and message to; setLogHooker replaces it.
 */
package com.xiaomi.ai.offline.log;

public interface LoggerHooker {
    void d(String tag, String msg);

    void e(String tag, String msg);

    void i(String tag, String msg);

    void v(String tag, String msg);

    void w(String tag, String msg);
}
