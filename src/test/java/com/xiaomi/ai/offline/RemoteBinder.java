package com.xiaomi.ai.offline;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The host's view of a service binder from another process: calls go through transact with
 * parcels, and the service's local interface is not handed out, as with a binder proxy on a
 * device.
 */
final class RemoteBinder extends Binder {
    private final IBinder target;

    RemoteBinder(IBinder target) {
        this.target = target;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return target.transact(code, data, reply, flags);
    }
}
