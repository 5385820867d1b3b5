/*
 * Pairs a one-slot binder queue, which getOaidForManufacturer polls with a timeout after binding,
 * with a listener built from this holder.
 */
package com.xiaomi.onetrack.util.oaid.helpers;

import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

public final class LenovoServiceConnection {
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
    ServiceConnection connection = new LenovoServiceConnectionListener(this);
}
