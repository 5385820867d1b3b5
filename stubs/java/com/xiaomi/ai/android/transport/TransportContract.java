// Stand-in for the maker's transport library: the Binder contract between the speech service
// (TransportProxy) and its clients, in one place. Each interface has a descriptor; each call a
// transaction code. A Bundle travels as a presence flag (0/1) and then the Bundle; a reply is
// written after the no-exception header.
package com.xiaomi.ai.android.transport;

import android.os.IBinder;

public final class TransportContract {
    public static final String TRANSPORT_DESCRIPTOR = "com.xiaomi.ai.android.transport.ITransportAIDL";
    public static final String CALLBACK_DESCRIPTOR = "com.xiaomi.ai.android.transport.IRPCCallback";

    /** ITransportAIDL.execCommand(String key, int methodId, Bundle args): Bundle */
    public static final int TRANSPORT_EXEC_COMMAND = IBinder.FIRST_CALL_TRANSACTION;
    /** ITransportAIDL.execOnewayCommand(String key, int methodId, Bundle args), oneway */
    public static final int TRANSPORT_EXEC_ONEWAY_COMMAND = IBinder.FIRST_CALL_TRANSACTION + 1;
    /** ITransportAIDL.registerCallback(String tag, IRPCCallback callback, Bundle extras) */
    public static final int TRANSPORT_REGISTER_CALLBACK = IBinder.FIRST_CALL_TRANSACTION + 2;
    /** ITransportAIDL.unregisterCallback(String key, IRPCCallback callback) */
    public static final int TRANSPORT_UNREGISTER_CALLBACK = IBinder.FIRST_CALL_TRANSACTION + 3;

    /** IRPCCallback.execCommand(int methodId, Bundle args): Bundle */
    public static final int CALLBACK_EXEC_COMMAND = IBinder.FIRST_CALL_TRANSACTION;
    /** IRPCCallback.execOnewayCommand(int methodId, Bundle args), oneway */
    public static final int CALLBACK_EXEC_ONEWAY_COMMAND = IBinder.FIRST_CALL_TRANSACTION + 1;

    private TransportContract() {
    }
}
