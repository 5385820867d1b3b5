/*
 * A ThreadFactory that names threads "AIVS-<prefix>-<n>", with a counter that starts at 0 and is
 * kept for each factory. It applies the configured priority when each thread starts running.
 */
package com.xiaomi.ai.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final String namePrefix;
    private final int priority;
    /**
     * Atomic, so threads created at the same time from one factory get distinct numbers.
     */
    private final AtomicInteger threadNumber = new AtomicInteger();

    public NamedThreadFactory(String namePrefix, int priority) {
        this.namePrefix = namePrefix;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "AIVS-" + this.namePrefix + '-' + this.threadNumber.getAndIncrement()) {
            @Override
            public void run() {
                // The priority is set by the new thread itself at the start of run, not by the
                // creating thread; before start it keeps the default priority.
                setPriority(NamedThreadFactory.this.priority);
                super.run();
            }
        };
    }
}
