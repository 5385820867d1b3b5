// Stand-in for the maker's SDK log sink com.xiaomi.ai.log.LoggerHooker: receives each log line by level.
package com.xiaomi.ai.log;

public interface LoggerHooker {
    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
