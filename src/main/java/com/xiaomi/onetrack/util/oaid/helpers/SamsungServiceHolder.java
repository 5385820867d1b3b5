/*
 * Pairs a one-slot binder queue with a service connection that is built with a reference to this
 * holder, so the connection can reach that same queue.
 */
package com.xiaomi.onetrack.util.oaid.helpers;

import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

public final class SamsungServiceHolder {
    // Receives the binder handed over by the service connection
    public final LinkedBlockingQueue<IBinder> binderQueue;
    ServiceConnection connection;

    public SamsungServiceHolder() {
        this.binderQueue = new LinkedBlockingQueue<>(1);
        this.connection = new SamsungDeviceIDHelper$1(this);
    }
}
