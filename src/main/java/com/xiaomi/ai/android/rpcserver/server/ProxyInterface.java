package com.xiaomi.ai.android.rpcserver.server;

import android.os.Bundle;

/**
 * Holds the contracts between the binder layer and speech handling.
 */
public class ProxyInterface {

    /**
     * Implemented by TransportProxy. Speech code calls these to reach one registered client, named
     * by its key or tag.
     */
    public interface Server {
        /**
         * 给客户端发送消息
         * @param tag
         * @param bundle
         */
        void sendMessageToClient(String tag, Bundle bundle);

        /**
         * 给客户端发送二进制数据
         * @param tag
         * @param bundle
         */
        void sendBinaryToClient(String tag, Bundle bundle);

        /**
         * 获取设备信息
         * @param key
         * @param bundle
         */
        Bundle getResource(String key, Bundle bundle);

        /**
         * 请求获取Token
         * @param key
         * @param bundle
         * @return
         */
        Bundle getToken(String key, Bundle bundle);

        void onConnected(String key);

        void onError(String key, Bundle error);
    }

    /**
     * Implemented by TransportService. Binder calls from a client arrive here, keyed by that
     * client's tag.
     */
    public interface Client {
        /**
         * 客户端注册
         * @param key
         * @param bundle
         */
        void register(String key, Bundle bundle);

        /**
         * 客户端解注册
         * @param key
         */
        void unregister(String key);

        /**
         * 客户端发送消息
         * @param key
         * @param bundle
         */
        void onMessage(String key, Bundle bundle);

        /**
         * 客户端发送二进制数据
         * @param key
         * @param bundle
         */
        void onBinary(String key, Bundle bundle);

        /**
         * 更新资源
         * @param key
         * @param resource
         */
        void updateResource(String key, Bundle resource);
    }

    /**
     * Result side of Client, with one callback per Client operation.
     */
    public interface ResultCallback {
        /**
         * 注册完成回调
         * @param key
         * @param result
         */
        void onRegister(String key, Bundle result);

        /**
         * 解除注册回调
         * @param key
         */
        void onUnregister(String key);

        void onMessage(String key, Bundle result);

        void onBinary(String key, Bundle result);

        void updateResource(String key, Bundle result);
    }
}
