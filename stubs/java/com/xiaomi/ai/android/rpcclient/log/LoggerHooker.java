// Stand-in for the maker's RPC client library log sink com.xiaomi.ai.android.rpcclient.log.LoggerHooker.
package com.xiaomi.ai.android.rpcclient.log;

public interface LoggerHooker {
    void d(String tag, String msg);

    void e(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);
}
