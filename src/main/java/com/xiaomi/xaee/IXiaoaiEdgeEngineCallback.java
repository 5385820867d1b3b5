/*
 * Defines a callback interface for model download and loading events, and a client-side proxy that
 * sends each call to a remote binder as a synchronous transaction. Each proxy method writes the
 * interface descriptor, an int 0 and its one argument (if it has one) into a request parcel. It
 * then sends the parcel under a fixed transaction code and checks the reply for a remote exception
 * before recycling both parcels.
 */
package com.xiaomi.xaee;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IXiaoaiEdgeEngineCallback extends IInterface {

    /**
     * Abstract binder base for the receiving side; subclasses supply the six callback methods.
     */
    public abstract class Stub extends Binder implements IXiaoaiEdgeEngineCallback {
        /**
         * Holds zero; each proxy method reads it together with the transact result.
         */
        public static final int clinitFlag = 0;

        /**
         * Wraps a remote binder and turns each interface call into a transact on it.
         */
        static final class Proxy implements IXiaoaiEdgeEngineCallback {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public final IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Sends transaction code 1 with nothing after the leading int.
             */
            public final void onDownloadComplete() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.xiaomi.xaee.IXiaoaiEdgeEngineCallback");
                    obtain.writeInt(0);
                    // Flags 0 make the call synchronous: transact blocks until the remote side has
                    // written the reply parcel.
                    if (!this.mRemote.transact(1, obtain, obtain2, 0) && Stub.clinitFlag != 0) {
                    }
                    // Rethrows any exception the remote side recorded in the reply, so remote
                    // failures surface here as exceptions.
                    obtain2.readException();
                } finally {
                    // Releasing both parcels in finally returns them to the pool even when
                    // transact or readException throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Code 3; the failure int follows the leading 0.
             */
            public final void onDownloadFail(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.xiaomi.xaee.IXiaoaiEdgeEngineCallback");
                    obtain.writeInt(0);
                    obtain.writeInt(i);
                    if (!this.mRemote.transact(3, obtain, obtain2, 0) && Stub.clinitFlag != 0) {
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Code 2, not 3: the codes follow neither declaration order nor name order, so the
             * receiving side has to use this exact numbering.
             */
            public final void onDownloadProcess(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.xiaomi.xaee.IXiaoaiEdgeEngineCallback");
                    obtain.writeInt(0);
                    obtain.writeInt(i);
                    if (!this.mRemote.transact(2, obtain, obtain2, 0) && Stub.clinitFlag != 0) {
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Code 4, carrying the loading int.
             */
            public final void onModelLoading(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.xiaomi.xaee.IXiaoaiEdgeEngineCallback");
                    obtain.writeInt(0);
                    obtain.writeInt(i);
                    if (!this.mRemote.transact(4, obtain, obtain2, 0) && Stub.clinitFlag != 0) {
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Code 6; writeLong puts 8 bytes into the parcel, so the receiver has to read a long,
             * not an int.
             */
            public final void onNeedDownloadSize(long j) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.xiaomi.xaee.IXiaoaiEdgeEngineCallback");
                    obtain.writeInt(0);
                    obtain.writeLong(j);
                    if (!this.mRemote.transact(6, obtain, obtain2, 0) && Stub.clinitFlag != 0) {
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Code 5; the flag travels as an int, 1 for true and 0 for false.
             */
            public final void onWhetherNeedUpdate(boolean z) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.xiaomi.xaee.IXiaoaiEdgeEngineCallback");
                    obtain.writeInt(0);
                    obtain.writeInt(z ? 1 : 0);
                    if (!this.mRemote.transact(5, obtain, obtain2, 0) && Stub.clinitFlag != 0) {
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

    void onDownloadComplete() throws RemoteException;

    void onDownloadFail(int i) throws RemoteException;

    void onDownloadProcess(int i) throws RemoteException;

    void onModelLoading(int i) throws RemoteException;

    void onNeedDownloadSize(long j) throws RemoteException;

    void onWhetherNeedUpdate(boolean z) throws RemoteException;
}
