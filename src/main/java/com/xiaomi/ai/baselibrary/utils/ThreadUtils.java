/*
 * Shares one process-wide scheduled thread pool of five core threads behind a lazily held
 * singleton; the pool is created inside the synchronized getInstance, and since the constructor is
 * private, every instance method runs after the pool exists. Once shut down, the pool is not
 * recreated, so later submissions are rejected by the executor.
 */
package com.xiaomi.ai.baselibrary.utils;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {

    private static ScheduledThreadPoolExecutor mExecutors;

    private static class ThreadUtilsHandler {
        private static final ThreadUtils mInstance = new ThreadUtils();
    }

    public static synchronized ThreadUtils getInstance() {
        if (mExecutors == null) {
            mExecutors = new ScheduledThreadPoolExecutor(5);
        }
        return ThreadUtilsHandler.mInstance;
    }

    /**
     * 执行异步线程
     */
    public void executeAsyncRun(Runnable runnable) {
        mExecutors.execute(runnable);
    }

    /**
     * 延迟执行
     */
    public void executeAsyncRun(Runnable runnable, long timeOut) {
        // timeOut is a delay in milliseconds before the task starts, not a time limit on it.
        mExecutors.schedule(runnable, timeOut, TimeUnit.MILLISECONDS);
    }

    /**
     * 异步执行.
     */
    public <T> Future<T> executeAsyncRun(Callable<T> task) {
        return mExecutors.submit(task);
    }

    /**
     * 延迟执行
     */
    public <T> Future<T> executeAsyncRun(Callable<T> task, long timeOut) {
        return mExecutors.schedule(task, timeOut, TimeUnit.MILLISECONDS);
    }

    private ThreadUtils() {

    }

    public static boolean isRunMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * 获取线程池.
     */
    public ExecutorService getExecutors() {
        return mExecutors;
    }

    public boolean isShutDown() {
        return mExecutors.isShutdown();
    }

    public boolean isTerminated() {
        return mExecutors.isTerminated();
    }

    public void showDown() {
        mExecutors.shutdown();
    }

    public List<Runnable> shutDownNow() {
        // Interrupts running tasks where possible and returns the queued tasks that never started.
        return mExecutors.shutdownNow();
    }

}
