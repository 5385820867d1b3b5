package com.xiaomi.ai.offline.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared pools of the offline speech engine: CORE_THREAD_POOL for model loads and resource work,
 * LOG_UPLOAD_THREAD_POOL (one thread) for saving and uploading audio.
 */
public final class GlobalThread {
    public static final ExecutorService CORE_THREAD_POOL =
            Executors.newFixedThreadPool(4, new PriorityThreadFactory("core", Thread.NORM_PRIORITY));
    public static final ExecutorService LOG_UPLOAD_THREAD_POOL =
            Executors.newSingleThreadExecutor(new PriorityThreadFactory("log", Thread.MIN_PRIORITY));

    private GlobalThread() {
    }
}
