/*
 * Reaches the engine binder the way another process does: each public method writes the interface
 * token, sends one transaction code from 1 to 10, and for a two-way call reads the exception
 * header and then any int result. Start, checkUpdate, checkSize and setCallback return nothing,
 * and their outcome arrives later as callback transactions. mCallback turns each callback
 * transaction into a short text line and queues it in heard, which tests poll. setCallback has to
 * run before start or the queries, or no events are heard.
 */
package com.xiaomi.xaee;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * A client app of the engine binder, as another process reaches it: each call is a transaction
 * (codes 1-10) with Parcels on the binder the engine service hands out, and the client's callback
 * is its own binder, which hears the engine's callback transactions (codes 1-6).
 */
public final class EngineClient {
    /**
     * Written as the interface token at the head of every engine transaction.
     */
    static final String DESCRIPTOR = "com.xiaomi.xaee.IXiaoaiEdgeEngineInterface";
    /**
     * Answered for INTERFACE_TRANSACTION and checked with enforceInterface on each callback
     * transaction.
     */
    static final String CALLBACK_DESCRIPTOR = "com.xiaomi.xaee.IXiaoaiEdgeEngineCallback";

    private final IBinder mEngine;
    /** What the callback heard, e.g. "progress 40", "fail 6", "loading 5", "complete". */
    public final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    /**
     * Optional echo of each event; null means events are only queued.
     */
    private final Consumer<String> mPrinter;
    private final Binder mCallback = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answering the descriptor query lets the caller identify this binder as the callback
            // interface.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(CALLBACK_DESCRIPTOR);
                return true;
            }
            // The token is checked before anything is read; after it, every callback carries a
            // leading int that is read and dropped so that the payload is read from the right
            // position.
            data.enforceInterface(CALLBACK_DESCRIPTOR);
            data.readInt();
            String event;
            switch (code) {
                case 1:
                    event = "complete";
                    break;
                case 2:
                    event = "progress " + data.readInt();
                    break;
                case 3:
                    event = "fail " + data.readInt();
                    break;
                case 4:
                    event = "loading " + data.readInt();
                    break;
                case 5:
                    // Any nonzero int reads as true, e.g. 1 gives "needUpdate true".
                    event = "needUpdate " + (data.readInt() != 0);
                    break;
                case 6:
                    // The size is a long, so the engine's -1 for an unknown size reads "size -1".
                    event = "size " + data.readLong();
                    break;
                // Unknown codes go to Binder's default handling and nothing is queued.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            heard.add(event);
            if (mPrinter != null) {
                mPrinter.accept(event);
            }
            // A one-way transaction may come with a null reply, so the exception header is written
            // only when there is a reply.
            if (reply != null) {
                reply.writeNoException();
            }
            return true;
        }
    };

    public EngineClient(IBinder engine, Consumer<String> printer) {
        mEngine = engine;
        mPrinter = printer;
    }

    public String descriptor() throws RemoteException {
        return mEngine.getInterfaceDescriptor();
    }

    public void start() throws RemoteException {
        // One-way, so this returns at once with an empty reply; progress, failure and completion
        // come through the callback.
        call(1, IBinder.FLAG_ONEWAY, null).recycle();
    }

    public boolean suspend() throws RemoteException {
        return callForBoolean(2);
    }

    public boolean resume() throws RemoteException {
        return callForBoolean(3);
    }

    public boolean stop() throws RemoteException {
        return callForBoolean(4);
    }

    public void checkUpdate() throws RemoteException {
        // Two-way but without a result; the answer comes as callback code 5.
        call(5, 0, null).recycle();
    }

    public boolean exists() throws RemoteException {
        return callForBoolean(6);
    }

    public boolean delete() throws RemoteException {
        return callForBoolean(7);
    }

    public boolean removeCallback() throws RemoteException {
        return callForBoolean(8);
    }

    public void setCallback() throws RemoteException {
        // Code 9 is the only call that carries a binder: this client's own callback.
        call(9, 0, mCallback).recycle();
    }

    public void checkSize() throws RemoteException {
        // The size answer comes as callback code 6.
        call(10, 0, null).recycle();
    }

    /** The next callback heard within the time, or null. */
    public String next(long millis) throws InterruptedException {
        return heard.poll(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * The reply's first int after the exception header is the result, and any nonzero value means
     * true.
     */
    private boolean callForBoolean(int code) throws RemoteException {
        Parcel reply = call(code, 0, null);
        try {
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    /**
     * The data parcel is recycled here; the reply is returned and the caller must recycle it.
     */
    private Parcel call(int code, int flags, IBinder callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (code == 9) {
                data.writeStrongBinder(callback);
            }
            mEngine.transact(code, data, reply, flags);
            // Rewinds the reply so reading starts at the exception header.
            reply.setDataPosition(0);
            // A one-way call gets no reply written, so reading an exception header there would
            // fail.
            if ((flags & IBinder.FLAG_ONEWAY) == 0) {
                reply.readException();
            }
            return reply;
        } finally {
            data.recycle();
        }
    }
}
