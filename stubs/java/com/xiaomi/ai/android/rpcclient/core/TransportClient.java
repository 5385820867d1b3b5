// Stand-in for the maker's RPC client library com.xiaomi.ai.android.rpcclient.core.TransportClient:
// binds the speech service (TransportService) of the given package, registers a callback under
// its own tag with the bundle set before start, and speaks the contract of
// com.xiaomi.ai.android.transport (method ids from the service's MethodType).
package com.xiaomi.ai.android.rpcclient.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.ai.android.rpcclient.log.RLogger;
import com.xiaomi.ai.android.rpcserver.server.MethodType;
import com.xiaomi.ai.android.transport.IRPCCallback;
import com.xiaomi.ai.android.transport.ITransportAIDL;

import java.util.UUID;

public class TransportClient {
    private static final String TAG = "TransportClient";
    public static final String SERVICE_CLASS = "com.xiaomi.ai.android.rpcserver.server.TransportService";

    public interface ResultCallback {
        void onConnected();

        void onDisconnected();

        void onError(Bundle bundle);

        void onMessage(Bundle bundle);

        void onBinary(Bundle bundle);

        Bundle onGetToken(Bundle bundle);

        Bundle onGetResource(Bundle bundle);
    }

    private final Context mContext;
    private final String mPackage;
    private final String mTag;
    private volatile ResultCallback mCallback;
    private volatile Bundle mBundle;
    private volatile ITransportAIDL mService;
    private volatile int mServerVersion;
    private volatile boolean mBound;

    private final IRPCCallback.Stub mRpcCallback = new IRPCCallback.Stub() {
        @Override
        public Bundle execCommand(int methodId, Bundle args) {
            ResultCallback callback = mCallback;
            if (callback == null) {
                return null;
            }
            switch (methodId) {
                case MethodType.SERVER_METHOD_ON_CONNECTED:
                    callback.onConnected();
                    return null;
                case MethodType.SERVER_METHOD_ON_ERROR:
                    callback.onError(args);
                    return null;
                case MethodType.SERVER_METHOD_ON_UPDATE_RESOURCE:
                    return callback.onGetResource(args);
                case MethodType.SERVER_METHOD_ON_GET_TOKEN:
                    return callback.onGetToken(args);
                default:
                    RLogger.w(TAG, "execCommand: unknown method " + methodId);
                    return null;
            }
        }

        @Override
        public void execOnewayCommand(int methodId, Bundle args) {
            ResultCallback callback = mCallback;
            if (callback == null) {
                return;
            }
            if (methodId == MethodType.SERVER_ONEWAY_METHOD_ON_MESSAGE) {
                callback.onMessage(args);
            } else if (methodId == MethodType.SERVER_ONEWAY_METHOD_ON_BINARY) {
                callback.onBinary(args);
            } else {
                RLogger.w(TAG, "execOnewayCommand: unknown method " + methodId);
            }
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            RLogger.i(TAG, "onServiceConnected: " + name);
            ITransportAIDL service = ITransportAIDL.Stub.asInterface(binder);
            if (service == null) {
                notifyDisconnected();
                return;
            }
            mService = service;
            try {
                Bundle version = service.execCommand(mTag, MethodType.CLIENT_METHOD_GET_VERSION, null);
                mServerVersion = version == null ? 0 : version.getInt("serverVersion");
                RLogger.i(TAG, "server version " + mServerVersion);
                service.registerCallback(mTag, mRpcCallback, mBundle);
            } catch (RemoteException e) {
                RLogger.e(TAG, "register failed: " + e);
                mService = null;
                notifyDisconnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            RLogger.i(TAG, "onServiceDisconnected: " + name);
            mService = null;
            // after our own stop this is no news
            if (mBound) {
                notifyDisconnected();
            }
        }
    };

    public TransportClient(Context context, String servicePackage) {
        mContext = context;
        mPackage = servicePackage;
        mTag = context.getPackageName() + "#" + UUID.randomUUID();
    }

    public String getTag() {
        return mTag;
    }

    public int getServerVersion() {
        return mServerVersion;
    }

    public void registerCallback(ResultCallback callback) {
        mCallback = callback;
    }

    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public synchronized boolean start() {
        Intent intent = new Intent().setComponent(new ComponentName(mPackage, SERVICE_CLASS));
        try {
            mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            RLogger.e(TAG, "bindService: " + e);
            mBound = false;
        }
        RLogger.i(TAG, "start: bound=" + mBound);
        return mBound;
    }

    public synchronized void stop() {
        ITransportAIDL service = mService;
        mService = null;
        if (service != null) {
            try {
                service.unregisterCallback(mTag, mRpcCallback);
            } catch (RemoteException e) {
                RLogger.e(TAG, "unregister failed: " + e);
            }
        }
        if (mBound) {
            mBound = false;
            mContext.unbindService(mConnection);
        }
    }

    public void sendMessage(Bundle bundle) throws RemoteException {
        service().execOnewayCommand(mTag, MethodType.CLIENT_ONEWAY_METHOD_SEND_MESSAGE, bundle);
    }

    public void sendBinary(Bundle bundle) throws RemoteException {
        service().execOnewayCommand(mTag, MethodType.CLIENT_ONEWAY_METHOD_SEND_BINARY, bundle);
    }

    public void updateResource(Bundle bundle) throws RemoteException {
        service().execCommand(mTag, MethodType.CLIENT_METHOD_SEND_UPDATE_RESOURCE, bundle);
    }

    private ITransportAIDL service() throws RemoteException {
        ITransportAIDL service = mService;
        if (service == null) {
            throw new RemoteException("service not connected");
        }
        return service;
    }

    private void notifyDisconnected() {
        ResultCallback callback = mCallback;
        if (callback != null) {
            callback.onDisconnected();
        }
    }
}
