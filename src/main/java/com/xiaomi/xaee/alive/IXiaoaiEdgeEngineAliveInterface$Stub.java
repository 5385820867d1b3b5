package com.xiaomi.xaee.alive;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A binder that answers only the interface descriptor query and declares no methods of its own.
 */
public abstract class IXiaoaiEdgeEngineAliveInterface$Stub extends Binder implements IInterface {

    public IXiaoaiEdgeEngineAliveInterface$Stub() {
        attachInterface(this, "com.xiaomi.xaee.alive.IXiaoaiEdgeEngineAliveInterface");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(final int i, final Parcel parcel, final Parcel parcel2, final int i2) throws RemoteException {
        // Every transaction code except INTERFACE_TRANSACTION falls through to the default Binder
        // handling.
        if (i != INTERFACE_TRANSACTION) {
            return super.onTransact(i, parcel, parcel2, i2);
        }
        parcel2.writeString("com.xiaomi.xaee.alive.IXiaoaiEdgeEngineAliveInterface");
        return true;
    }
}
