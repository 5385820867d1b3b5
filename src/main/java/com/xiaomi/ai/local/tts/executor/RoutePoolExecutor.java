package com.xiaomi.ai.local.tts.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A pool whose worker threads ("routes") get hooks of their own: beforeRouteExecute runs on a
 * new worker before its first task, afterRouteExecute when the worker ends, afterTaskExecute after
 * each task. Dispatcher keeps one native engine per route through them.
 */
public class RoutePoolExecutor extends ThreadPoolExecutor {

    public RoutePoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                             BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        setThreadFactory(runnable -> threadFactory.newThread(() -> {
            Thread route = Thread.currentThread();
            beforeRouteExecute(route);
            try {
                runnable.run();
            } finally {
                afterRouteExecute(route);
            }
        }));
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        afterTaskExecute(r);
    }

    protected void afterTaskExecute(Runnable r) {
    }

    protected void beforeRouteExecute(Thread t) {
    }

    protected void afterRouteExecute(Thread t) {
    }
}
