/*
 * Creates threads named "Speech-<name>-<n>", with n counting from 0 per factory, that set their
 * own Java thread priority when they start running.
 */
package com.xiaomi.ai.offline.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadFactory implements ThreadFactory {
    private final String mName;
    private static final String BASE_NAME = "Speech";
    private final AtomicInteger mNumber = new AtomicInteger();
    private final int mPriority;

    public PriorityThreadFactory(String name, int priority) {
        this.mName = name;
        this.mPriority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, BASE_NAME + '-' + mName + '-' + mNumber.getAndIncrement()) {
            @Override
            public void run() {
                // The priority is set inside run, on the new thread itself. Values outside
                // Thread.MIN_PRIORITY to MAX_PRIORITY make setPriority throw
                // IllegalArgumentException on that thread.
                setPriority(mPriority);
                super.run();
            }
        };
    }
}
