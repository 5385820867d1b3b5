// Stand-in for the maker's transport library: the speech service's Binder interface, written by
// hand as the aidl tool would (descriptor and codes in TransportContract).
package com.xiaomi.ai.android.transport;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITransportAIDL extends IInterface {
    Bundle execCommand(String key, int methodId, Bundle args) throws RemoteException;

    void execOnewayCommand(String key, int methodId, Bundle args) throws RemoteException;

    void registerCallback(String tag, IRPCCallback callback, Bundle extras) throws RemoteException;

    void unregisterCallback(String key, IRPCCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ITransportAIDL {
        public Stub() {
            attachInterface(this, TransportContract.TRANSPORT_DESCRIPTOR);
        }

        public static ITransportAIDL asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(TransportContract.TRANSPORT_DESCRIPTOR);
            if (local instanceof ITransportAIDL) {
                return (ITransportAIDL) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(TransportContract.TRANSPORT_DESCRIPTOR);
                return true;
            }
            if (code < TransportContract.TRANSPORT_EXEC_COMMAND || code > TransportContract.TRANSPORT_UNREGISTER_CALLBACK) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(TransportContract.TRANSPORT_DESCRIPTOR);
            String key = data.readString();
            switch (code) {
                case TransportContract.TRANSPORT_EXEC_COMMAND: {
                    int methodId = data.readInt();
                    Bundle result = execCommand(key, methodId, Parcels.readBundle(data));
                    reply.writeNoException();
                    Parcels.writeBundle(reply, result);
                    return true;
                }
                case TransportContract.TRANSPORT_EXEC_ONEWAY_COMMAND: {
                    int methodId = data.readInt();
                    execOnewayCommand(key, methodId, Parcels.readBundle(data));
                    return true;
                }
                case TransportContract.TRANSPORT_REGISTER_CALLBACK: {
                    IRPCCallback callback = IRPCCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(key, callback, Parcels.readBundle(data));
                    reply.writeNoException();
                    return true;
                }
                default: {
                    IRPCCallback callback = IRPCCallback.Stub.asInterface(data.readStrongBinder());
                    unregisterCallback(key, callback);
                    reply.writeNoException();
                    return true;
                }
            }
        }

        public static class Proxy implements ITransportAIDL {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public Bundle execCommand(String key, int methodId, Bundle args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(TransportContract.TRANSPORT_DESCRIPTOR);
                    data.writeString(key);
                    data.writeInt(methodId);
                    Parcels.writeBundle(data, args);
                    mRemote.transact(TransportContract.TRANSPORT_EXEC_COMMAND, data, reply, 0);
                    reply.readException();
                    return Parcels.readBundle(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void execOnewayCommand(String key, int methodId, Bundle args) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(TransportContract.TRANSPORT_DESCRIPTOR);
                    data.writeString(key);
                    data.writeInt(methodId);
                    Parcels.writeBundle(data, args);
                    mRemote.transact(TransportContract.TRANSPORT_EXEC_ONEWAY_COMMAND, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(String tag, IRPCCallback callback, Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(TransportContract.TRANSPORT_DESCRIPTOR);
                    data.writeString(tag);
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    Parcels.writeBundle(data, extras);
                    mRemote.transact(TransportContract.TRANSPORT_REGISTER_CALLBACK, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(String key, IRPCCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(TransportContract.TRANSPORT_DESCRIPTOR);
                    data.writeString(key);
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    mRemote.transact(TransportContract.TRANSPORT_UNREGISTER_CALLBACK, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
