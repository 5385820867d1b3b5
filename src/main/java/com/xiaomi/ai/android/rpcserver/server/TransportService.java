/*
 * Bound service that hosts the binder endpoint and links it to the speech side. onBind creates a
 * TransportProxy with this service as its Client and keeps it in the static mServer, so code
 * elsewhere in the process can push messages, errors and resource or token requests to clients
 * through the static helpers. Client commands arriving through the proxy are forwarded to the
 * SpeechManager created in onCreate.
 */
package com.xiaomi.ai.android.rpcserver.server;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.xiaomi.ai.android.rpcserver.log.RLogger;
import com.xiaomi.ai.android.rpcserver.speech.SpeechManager;

public class TransportService extends Service implements ProxyInterface.Client {

    private static final String TAG = "TransportService";
    /**
     * Static and replaced on every onBind, so the helpers reach the most recently created proxy
     * and its client map.
     */
    private static ProxyInterface.Server mServer;
    private SpeechManager mSpeechManager;

    /**
     * Each static helper returns null or does nothing while no bind has happened yet.
     */
    public static Bundle getResource(String clientToken, Bundle args) {
        if (mServer == null) {
            RLogger.i(TAG, "getResource: client is unbind");
            return null;
        }
        return mServer.getResource(clientToken, args);
    }

    public static Bundle getToken(String clientToken, Bundle args) {
        if (mServer == null) {
            RLogger.i(TAG, "getToken: client is unbind");
            return null;
        }
        return mServer.getToken(clientToken, args);
    }

    public static void onConnected(String tag) {
        if (mServer == null) {
            RLogger.i(TAG, "onConnected: client is unbind");
            return;
        }
        mServer.onConnected(tag);
    }

    public static void onError(String tag, Bundle error) {
        if (mServer == null) {
            RLogger.i(TAG, "onError: client is unbind");
            return;
        }
        mServer.onError(tag, error);
    }

    /**
     * 发送二进制数据
     * @param tag
     * @param bundle
     */
    public static void sendBinary(String tag, Bundle bundle) {
        if (mServer == null) {
            RLogger.i(TAG, "sendBinary: client is unbind");
            return;
        }
        mServer.sendBinaryToClient(tag, bundle);
    }

    /**
     * 发送消息
     * @param tag
     * @param bundle
     */
    public static void sendMessage(String tag, Bundle bundle) {
        if (mServer == null) {
            RLogger.i(TAG, "sendMessage: client is unbind");
            return;
        }
        mServer.sendMessageToClient(tag, bundle);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Android calls onCreate before onBind, so mSpeechManager already exists when the proxy
        // starts forwarding client calls.
        mServer = new TransportProxy(this);
        return (IBinder) mServer;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSpeechManager = new SpeechManager(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service if it is killed after being started; the
        // recreated start may pass a null intent, which is unused here.
        return START_STICKY;
    }

    @Override
    public void register(String key, Bundle bundle) {
        mSpeechManager.onRegister(key, bundle);
    }

    @Override
    public void unregister(String key) {
        mSpeechManager.onUnregister(key);
    }

    @Override
    public void onMessage(String key, Bundle bundle) {
        mSpeechManager.onMessage(key, bundle);
    }

    @Override
    public void onBinary(String key, Bundle bundle) {
        mSpeechManager.onBinary(key, bundle);
    }

    @Override
    public void updateResource(String key, Bundle resource) {
        mSpeechManager.updateResource(key, resource);
    }
}
