package com.xiaomi.ai.android.rpcserver.utils;

import com.xiaomi.ai.offline.utils.PriorityThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Pool of the RPC server: LIMITED_THREAD_POOL runs client registrations (engine create, init and
 * start) off the binder thread, two at a time, the rest queued.
 */
public final class GlobalThread {
    public static final ExecutorService LIMITED_THREAD_POOL = new ThreadPoolExecutor(2, 2, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), new PriorityThreadFactory("rpc", Thread.NORM_PRIORITY));

    private GlobalThread() {
    }
}
