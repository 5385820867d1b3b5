/*
 * Minimal Binder base for the alive interface. It registers itself under the interface descriptor
 * and answers only the descriptor query, while every other transaction code goes to Binder's
 * default handling.
 */
package com.xiaomi.xaee.alive;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IXiaoaiEdgeEngineAliveInterface$Stub extends Binder implements IInterface {

    public IXiaoaiEdgeEngineAliveInterface$Stub() {
        attachInterface(this, "com.xiaomi.xaee.alive.IXiaoaiEdgeEngineAliveInterface");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        // INTERFACE_TRANSACTION asks for the descriptor, so it is written into the reply for the
        // client to check.
        if (code != INTERFACE_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        reply.writeString("com.xiaomi.xaee.alive.IXiaoaiEdgeEngineAliveInterface");
        return true;
    }
}
