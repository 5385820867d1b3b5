/*
 * Runs posted Runnables one after another on a single named HandlerThread, so work posted here
 * never overlaps with other work posted here.
 */
package com.xiaomi.onetrack.a.thread;

import android.os.Handler;
import android.os.HandlerThread;

public final class AdMonitorDbExecutor {
    /**
     * volatile so the unlocked null check sees a fully built Handler.
     */
    private static volatile Handler handler;

    // Lazily starts a single background thread for ad monitor database work.
    public static void post(Runnable runnable) {
        if (handler == null) {
            synchronized (AdMonitorDbExecutor.class) {
                if (handler == null) {
                    HandlerThread handlerThread = new HandlerThread("onetrack_ad_monitor_db");
                    handlerThread.start();
                    handler = new Handler(handlerThread.getLooper());
                }
            }
        }
        handler.post(runnable);
    }
}
