// Stand-in for the maker's transport library: the client's callback Binder interface that the
// speech service calls, written by hand as the aidl tool would (descriptor and codes in
// TransportContract).
package com.xiaomi.ai.android.transport;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRPCCallback extends IInterface {
    Bundle execCommand(int methodId, Bundle args) throws RemoteException;

    void execOnewayCommand(int methodId, Bundle args) throws RemoteException;

    abstract class Stub extends Binder implements IRPCCallback {
        public Stub() {
            attachInterface(this, TransportContract.CALLBACK_DESCRIPTOR);
        }

        public static IRPCCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(TransportContract.CALLBACK_DESCRIPTOR);
            if (local instanceof IRPCCallback) {
                return (IRPCCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(TransportContract.CALLBACK_DESCRIPTOR);
                    return true;
                case TransportContract.CALLBACK_EXEC_COMMAND: {
                    data.enforceInterface(TransportContract.CALLBACK_DESCRIPTOR);
                    int methodId = data.readInt();
                    Bundle result = execCommand(methodId, Parcels.readBundle(data));
                    reply.writeNoException();
                    Parcels.writeBundle(reply, result);
                    return true;
                }
                case TransportContract.CALLBACK_EXEC_ONEWAY_COMMAND: {
                    data.enforceInterface(TransportContract.CALLBACK_DESCRIPTOR);
                    int methodId = data.readInt();
                    execOnewayCommand(methodId, Parcels.readBundle(data));
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements IRPCCallback {
            private final IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public Bundle execCommand(int methodId, Bundle args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(TransportContract.CALLBACK_DESCRIPTOR);
                    data.writeInt(methodId);
                    Parcels.writeBundle(data, args);
                    mRemote.transact(TransportContract.CALLBACK_EXEC_COMMAND, data, reply, 0);
                    reply.readException();
                    return Parcels.readBundle(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void execOnewayCommand(int methodId, Bundle args) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(TransportContract.CALLBACK_DESCRIPTOR);
                    data.writeInt(methodId);
                    Parcels.writeBundle(data, args);
                    mRemote.transact(TransportContract.CALLBACK_EXEC_ONEWAY_COMMAND, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
