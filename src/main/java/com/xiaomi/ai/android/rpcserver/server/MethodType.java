/*
 * Integer command codes shared by both sides of the binder link: codes 1 to 4 travel from client
 * to server, and codes 100 and above travel from server to client.
 */
package com.xiaomi.ai.android.rpcserver.server;

/**
 * 约定框架底层调用时候的{@link com.xiaomi.ai.android.transport.IRPCCallback#execCommand(int, Bundle)}
 * 和{@link com.xiaomi.ai.android.transport.IRPCCallback#execOnewayCommand(int, Bundle)}的第一个参数的值
 */
public final class MethodType {
    /**
     * 客户端主动发起的命令。
     */
    public static final int CLIENT_ONEWAY_METHOD_SEND_MESSAGE = 1;
    /**
     * Codes named ONEWAY go through execOnewayCommand and expect no reply; the rest go through
     * execCommand and may return a Bundle.
     */
    public static final int CLIENT_ONEWAY_METHOD_SEND_BINARY = 2;
    public static final int CLIENT_METHOD_SEND_UPDATE_RESOURCE = 3;
    public static final int CLIENT_METHOD_GET_VERSION = 4;

    /**
     * 服务器主动发起的命令。
     */
    public static final int SERVER_METHOD_ON_CONNECTED = 100;
    public static final int SERVER_METHOD_ON_ERROR = 101;
    public static final int SERVER_ONEWAY_METHOD_ON_MESSAGE = 102;
    public static final int SERVER_ONEWAY_METHOD_ON_BINARY = 103;
    public static final int SERVER_METHOD_ON_UPDATE_RESOURCE = 104;
    public static final int SERVER_METHOD_ON_GET_TOKEN = 105;

    private MethodType() {
    }
}
