package com.xiaomi.ai.offline;

import java.time.Duration;

import org.robolectric.shadows.ShadowSystemClock;

/**
 * What a device gives that Robolectric does not: its clock runs on by itself. Robolectric's clock
 * only moves when a test moves it, so the engine's timers (Handler.postDelayed on its own
 * threads: the ASR timeouts, the online/offline arbitration) would never fire. While running,
 * this moves it along with real time.
 */
public final class DeviceClock {
    private static Thread sThread;

    private DeviceClock() {
    }

    public static synchronized void start() {
        if (sThread != null) {
            return;
        }
        sThread = new Thread(() -> {
            long last = System.nanoTime();
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
                long now = System.nanoTime();
                ShadowSystemClock.advanceBy(Duration.ofNanos(now - last));
                last = now;
            }
        }, "device-clock");
        sThread.setDaemon(true);
        sThread.start();
    }

    public static synchronized void stop() {
        if (sThread != null) {
            sThread.interrupt();
            sThread = null;
        }
    }
}
