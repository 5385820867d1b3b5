/*
 * Binder endpoint that remote clients call to register an IRPCCallback under a string key and to
 * send commands. Incoming commands are dispatched by MethodType code to the ProxyInterface.Client
 * given at construction, while outgoing calls look up the key in mClientMap and invoke the stored
 * callback with a server code. A key must be registered through registerCallback before any
 * outgoing call for it reaches the client; until then, and after unregistering or binder death,
 * those calls only log. RemoteException from a client is logged and swallowed, so callers see null
 * or nothing rather than an exception.
 */
package com.xiaomi.ai.android.rpcserver.server;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Pair;

import com.xiaomi.ai.android.rpcserver.BuildConfig;
import com.xiaomi.ai.android.rpcserver.log.RLogger;
import com.xiaomi.ai.android.transport.IRPCCallback;
import com.xiaomi.ai.android.transport.ITransportAIDL;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TransportProxy extends ITransportAIDL.Stub implements ProxyInterface.Server {

    private static final String TAG = "TransportProxy";

    private ProxyInterface.Client mClient;
    /**
     * Maps each key to the client's callback and the death recipient linked to its binder; it is a
     * concurrent map because binder calls and death notifications can arrive on different threads.
     */
    private Map<String, Pair<IRPCCallback, IBinder.DeathRecipient>> mClientMap;

    public TransportProxy(ProxyInterface.Client client) {
        mClient = client;
        mClientMap = new ConcurrentHashMap<String, Pair<IRPCCallback, IBinder.DeathRecipient>>();
    }

    @Override
    public Bundle execCommand(String key, int methodId, Bundle bundle) throws RemoteException {
        // Only codes 3 and 4 are handled; code 3 and unknown codes return null, so the caller gets
        // no data back.
        switch (methodId) {
            case MethodType.CLIENT_METHOD_SEND_UPDATE_RESOURCE:
                mClient.updateResource(key, bundle);
                break;
            case MethodType.CLIENT_METHOD_GET_VERSION:
                //返回SDK版本号
                Bundle mBundle= new Bundle();
                // With VERSION_NAME 1.0.13 the client receives serverVersion 1000013.
                int mVersion = getVersion();
                mBundle.putInt("serverVersion", mVersion);
                return mBundle;
            default:
                break;
        }
        return null;
    }

    @Override
    public void execOnewayCommand(String key, int methodId, Bundle bundle) throws RemoteException {
        // Unknown codes are dropped without a log.
        switch (methodId) {
            case MethodType.CLIENT_ONEWAY_METHOD_SEND_MESSAGE:
                mClient.onMessage(key, bundle);
                break;
            case MethodType.CLIENT_ONEWAY_METHOD_SEND_BINARY:
                mClient.onBinary(key, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Synchronous round trip: blocks on the client's execCommand with code 104 and returns
     * whatever Bundle it gives back, or null if the key is not registered or the call fails.
     */
    @Override
    public Bundle getResource(String clientToken, Bundle args) {
        try {
            Bundle result = null;
            Pair<IRPCCallback, IBinder.DeathRecipient> pair = mClientMap.get(clientToken);
            if (pair != null && pair.first != null) {
                result = pair.first.execCommand(MethodType.SERVER_METHOD_ON_UPDATE_RESOURCE, args);
            } else {
                RLogger.i(TAG, "sendBinaryToClient: can not find client. tag=  " + clientToken);
            }
            return result;
        } catch (RemoteException e) {
            RLogger.e(TAG, RLogger.throwableToString(e));
        }
        return null;
    }

    /**
     * Same round trip as getResource, using code 105.
     */
    @Override
    public Bundle getToken(String clientToken, Bundle args) {
        try {
            Bundle result = null;
            Pair<IRPCCallback, IBinder.DeathRecipient> pair = mClientMap.get(clientToken);
            if (pair != null && pair.first != null) {
                result = pair.first.execCommand(MethodType.SERVER_METHOD_ON_GET_TOKEN, args);
            } else {
                RLogger.i(TAG, "sendBinaryToClient: can not find client. tag=  " + clientToken);
            }
            return result;
        } catch (RemoteException e) {
            RLogger.e(TAG, RLogger.throwableToString(e));
        }
        return null;
    }

    /**
     * 获取版本号
     * @return
     */
    public int getVersion() {
        // Encodes major.minor.patch as major*1000000 + minor*1000 + patch, so "1.0.13" gives
        // 1000013; each lower part must stay below 1000 for distinct versions to give distinct
        // numbers. A name with fewer than three parts or a non-numeric part throws inside the try
        // and yields 0.
        int version = 0;
        try {
            String[] versionArray = BuildConfig.VERSION_NAME.split("\\.");
            version = Integer.parseInt(versionArray[0]) * 1000000 + Integer.parseInt(versionArray[1]) * 1000 +
                    Integer.parseInt(versionArray[2]);
            RLogger.d(TAG, "onGetSDKVersion : " + version);
        } catch(Exception e) {
            RLogger.e(TAG, RLogger.throwableToString(e));
        }
        return version;
    }

    /**
     * Notifies the client with code 100 and no payload; any returned Bundle is ignored.
     */
    @Override
    public void onConnected(String tag) {
        RLogger.d(TAG, "onConnected");
        try {
            Pair<IRPCCallback, IBinder.DeathRecipient> pair = mClientMap.get(tag);
            if (pair != null && pair.first != null) {
                pair.first.execCommand(MethodType.SERVER_METHOD_ON_CONNECTED, null);
            } else {
                RLogger.i(TAG, "onConnected: can not find client. tag=  " + tag);
            }
        } catch (RemoteException e) {
            RLogger.e(TAG, RLogger.throwableToString(e));
        }
    }

    /**
     * Forwards the error Bundle with code 101; the reply is ignored.
     */
    @Override
    public void onError(String tag, Bundle error) {
        RLogger.d(TAG, "onError");
        try {
            Pair<IRPCCallback, IBinder.DeathRecipient> pair = mClientMap.get(tag);
            if (pair != null && pair.first != null) {
                pair.first.execCommand(MethodType.SERVER_METHOD_ON_ERROR, error);
            } else {
                RLogger.i(TAG, "onError: can not find client. tag=  " + tag);
            }
        } catch (RemoteException e) {
            RLogger.e(TAG, RLogger.throwableToString(e));
        }
    }

    /**
     * 注册回调
     * @param callback
     * @throws RemoteException
     */
    @Override
    public void registerCallback(final String tag, final IRPCCallback callback, Bundle extras) throws RemoteException {
        // When the client process dies, this unregisters the key with the callback captured here,
        // so mClient and mClientMap drop the dead client.
        IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
            @Override
            public void binderDied() {
                try {
                    RLogger.e(TAG, "client binderDied");
                    unregisterCallback(tag, callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
        // Linking happens first: if the client's binder is already dead, linkToDeath throws
        // RemoteException back to the caller before the key is registered or stored.
        callback.asBinder().linkToDeath(deathRecipient, 0);
        mClient.register(tag, extras);
        // Re-registering a key replaces its entry, and the old recipient is unlinked so the old
        // binder's death cannot unregister the key now owned by the new callback.
        Pair<IRPCCallback, IBinder.DeathRecipient> old =
                mClientMap.put(tag, new Pair<IRPCCallback, IBinder.DeathRecipient>(callback,deathRecipient));
        if (old != null && old.first != null && old.second != null) {
            old.first.asBinder().unlinkToDeath(old.second, 0);
        }
    }

    /**
     * 发送二进制数据
     * @param tag
     * @param bundle
     */
    @Override
    public void sendBinaryToClient(String tag, Bundle bundle) {
        // Oneway call with code 103 that returns without waiting for the client to handle the
        // data.
        try {
            Pair<IRPCCallback, IBinder.DeathRecipient> pair = mClientMap.get(tag);
            if (pair != null && pair.first != null) {
                pair.first.execOnewayCommand(MethodType.SERVER_ONEWAY_METHOD_ON_BINARY, bundle);
            } else {
                RLogger.i(TAG, "sendBinaryToClient: can not find client. tag=  " + tag);
            }
        } catch (RemoteException e) {
            RLogger.e(TAG, RLogger.throwableToString(e));
        }
    }

    /**
     * 发送消息
     * @param tag
     * @param bundle
     */
    @Override
    public void sendMessageToClient(String tag, Bundle bundle) {
        // Oneway call with code 102, with the same lookup and failure handling as
        // sendBinaryToClient.
        try {
            Pair<IRPCCallback, IBinder.DeathRecipient> pair = mClientMap.get(tag);
            if (pair != null && pair.first != null) {
                pair.first.execOnewayCommand(MethodType.SERVER_ONEWAY_METHOD_ON_MESSAGE, bundle);
            } else {
                RLogger.i(TAG, "sendMessageToClient: can not find client. tag=  " + tag);
            }
        } catch (RemoteException e) {
            RLogger.e(TAG, RLogger.throwableToString(e));
        }
    }

    /**
     * 解除注册
     * @param callback
     * @throws RemoteException
     */
    @Override
    public void unregisterCallback(String key, IRPCCallback callback) throws RemoteException {
        // The client side is told to unregister even when the key has no entry in the map.
        mClient.unregister(key);
        if (!mClientMap.containsKey(key)) {
            RLogger.e(TAG, "unregisterCallback:can not find " + key);
        } else {
            Pair<IRPCCallback, IBinder.DeathRecipient> pair = mClientMap.get(key);
            if (pair != null && pair.second != null) {
                // Unlinks from the binder of the callback passed in, and removes the entry only
                // when a recipient was stored.
                callback.asBinder().unlinkToDeath(pair.second, 0);
                mClientMap.remove(key);
            }
        }
    }
}
