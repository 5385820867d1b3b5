/*
 * Binder contract for an engine service: ten remote methods that control and query an offline
 * model and register a client callback. Stub is the service side. Its onTransact checks the
 * caller's interface token, calls the matching method and writes any result into the reply Parcel.
 * Boolean results cross the binder as int 1 or 0 after the no-exception marker. Codes 5, 9 and 10
 * write only that marker.
 */
package com.xiaomi.xaee;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The engine's binder interface: model download control (1-4), queries (5, 6, 10), delete (7)
 * and the client callback (8, 9).
 */
public interface IXiaoaiEdgeEngineInterface extends IInterface {

    /**
     * Code 1; its Stub handler returns without writing anything to the reply.
     */
    void startDownloadOfflineModel() throws RemoteException;

    /**
     * Code 2; a true result is sent as int 1.
     */
    boolean suspendDownloadOfflineModel() throws RemoteException;

    /**
     * Code 3; sent as 1, or 0 when false.
     */
    boolean continueDownloadOfflineModel() throws RemoteException;

    /**
     * Code 4; sent as 1 or 0.
     */
    boolean stopDownloadOfflineModel() throws RemoteException;

    /**
     * Code 5; no result data, only the no-exception marker.
     */
    void checkIfModelNeedUpdated() throws RemoteException;

    /**
     * Code 6; an existing model is sent as 1.
     */
    boolean isModelIsExist() throws RemoteException;

    /**
     * Code 7; sent as 1, or 0 when false.
     */
    boolean deleteModel() throws RemoteException;

    /**
     * Code 8; sent as 1 or 0.
     */
    boolean removeEdgeEngineCallBack() throws RemoteException;

    /**
     * Code 9; the callback arrives as a binder and may be null.
     */
    void setEdgeEngineCallBack(IXiaoaiEdgeEngineCallback callback) throws RemoteException;

    /**
     * Code 10; no result data, only the no-exception marker.
     */
    void checkModelNeedDownloadSize() throws RemoteException;

    /**
     * Server side of the engine interface: each code calls the matching method of the interface.
     */
    abstract class Stub extends Binder implements IXiaoaiEdgeEngineInterface {
        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface returns it to callers
            // in the same process.
            this.attachInterface(this, "com.xiaomi.xaee.IXiaoaiEdgeEngineInterface");
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int intResult = 1;
            // IBinder.INTERFACE_TRANSACTION
            int interfaceTransaction = 1598968902;
            // existResult, stopped and boolResult start at their false values, so a false result
            // needs no assignment before it is written.
            int existResult = 0;
            // Stays null when code 9 receives a null binder.
            IXiaoaiEdgeEngineCallback callback = null;
            boolean stopped = false;
            boolean boolResult = false;
            // INTERFACE_TRANSACTION is answered only with the descriptor string.
            if(code != interfaceTransaction) {
                switch(code) {
                    case 1: {
                        // Rejects a call whose interface token does not match this descriptor before
                        // any work is done.
                        data.enforceInterface("com.xiaomi.xaee.IXiaoaiEdgeEngineInterface");
                        this.startDownloadOfflineModel();
                        return true;
                    }
                    case 2: {
                        data.enforceInterface("com.xiaomi.xaee.IXiaoaiEdgeEngineInterface");
                        // For example, true from suspend writes 1, while false leaves boolResult
                        // false and writes 0.
                        if(this.suspendDownloadOfflineModel()) {
                            boolResult = true;
                        }

                        reply.writeNoException();
                        // Results follow the no-exception marker as int 1 or 0.
                        reply.writeInt(boolResult ? 1 : 0);
                        return true;
                    }
                    case 3: {
                        data.enforceInterface("com.xiaomi.xaee.IXiaoaiEdgeEngineInterface");
                        if(this.continueDownloadOfflineModel()) {
                        }
                        else {
                            // intResult starts at 1 and drops to 0 only on failure. Each call runs one
                            // case, so sharing the variable is harmless.
                            intResult = 0;
                        }

                        reply.writeNoException();
                        reply.writeInt(intResult);
                        return true;
                    }
                    case 4: {
                        data.enforceInterface("com.xiaomi.xaee.IXiaoaiEdgeEngineInterface");
                        // Same 1 or 0 encoding as code 2, through its own flag.
                        if(this.stopDownloadOfflineModel()) {
                            stopped = true;
                        }

                        reply.writeNoException();
                        reply.writeInt(stopped ? 1 : 0);
                        return true;
                    }
                    case 5: {
                        data.enforceInterface("com.xiaomi.xaee.IXiaoaiEdgeEngineInterface");
                        this.checkIfModelNeedUpdated();
                        reply.writeNoException();
                        return true;
                    }
                    case 6: {
                        data.enforceInterface("com.xiaomi.xaee.IXiaoaiEdgeEngineInterface");
                        // An existing model sets the result to 1; otherwise it stays 0.
                        if(this.isModelIsExist()) {
                            existResult = 1;
                        }

                        reply.writeNoException();
                        reply.writeInt(existResult);
                        return true;
                    }
                    case 7: {
                        data.enforceInterface("com.xiaomi.xaee.IXiaoaiEdgeEngineInterface");
                        // Same encoding as code 3: 1 unless deleteModel returns false.
                        if(this.deleteModel()) {
                        }
                        else {
                            intResult = 0;
                        }

                        reply.writeNoException();
                        reply.writeInt(intResult);
                        return true;
                    }
                    case 8: {
                        data.enforceInterface("com.xiaomi.xaee.IXiaoaiEdgeEngineInterface");
                        // Same encoding as code 2, reusing boolResult.
                        if(this.removeEdgeEngineCallBack()) {
                            boolResult = true;
                        }

                        reply.writeNoException();
                        reply.writeInt(boolResult ? 1 : 0);
                        return true;
                    }
                    case 9: {
                        data.enforceInterface("com.xiaomi.xaee.IXiaoaiEdgeEngineInterface");
                        // A null binder is passed through as a null callback.
                        IBinder binder = data.readStrongBinder();
                        if(binder == null) {
                        }
                        else {
                            // A binder from this process yields its local object directly. A remote
                            // one is wrapped in a Proxy.
                            IInterface localInterface = binder.queryLocalInterface("com.xiaomi.xaee.IXiaoaiEdgeEngineCallback");
                            // A local object of any other type registered under this descriptor
                            // also falls through to the Proxy branch.
                            if(localInterface != null && localInterface instanceof IXiaoaiEdgeEngineCallback) {
                                callback = (IXiaoaiEdgeEngineCallback) localInterface;
                            }
                            else {
                                callback = new IXiaoaiEdgeEngineCallback.Stub.Proxy(binder);
                            }
                        }

                        this.setEdgeEngineCallBack(callback);
                        reply.writeNoException();
                        return true;
                    }
                    case 10: {
                        data.enforceInterface("com.xiaomi.xaee.IXiaoaiEdgeEngineInterface");
                        this.checkModelNeedDownloadSize();
                        reply.writeNoException();
                        return true;
                    }
                }

                // Unknown codes fall back to the Binder default handling.
                return super.onTransact(code, data, reply, flags);
            }

            // Reached only for INTERFACE_TRANSACTION: the descriptor tells the caller which
            // interface this binder implements.
            reply.writeString("com.xiaomi.xaee.IXiaoaiEdgeEngineInterface");
            return true;
        }

        @Override
        public final IBinder asBinder() {
            // The stub is itself the binder, so no separate object is created.
            return ((IBinder)this);
        }
    }
}
