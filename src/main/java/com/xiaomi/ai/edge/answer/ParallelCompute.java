/*
 * Runs a batch of Callable tasks on one shared fixed-size pool and collects their results in
 * completion order under a single deadline. Callers add tasks with appendTask, may set an
 * EarlyReturn predicate, and then call getResults. getResults polls the completion service and
 * stops when every task has been taken, the deadline passes, a result matches the predicate, or a
 * task is cancelled. It then cancels whatever is left. The pool is static, so all instances share
 * its threads, and setThreadNumber resizes it for every instance at once.
 */
package com.xiaomi.ai.edge.answer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParallelCompute<T> {
    public static final int KEEP_ALIVE_TIME = 60;
    private static final Logger LOGGER = LoggerFactory.getLogger(ParallelCompute.class);
    private static final ThreadPoolExecutor computeThreadPool;

    static {
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        // Core and maximum sizes both equal the processor count and the queue is unbounded, so
        // extra tasks wait in the queue instead of adding threads. Because core timeout is
        // allowed, idle threads exit after KEEP_ALIVE_TIME seconds.
        computeThreadPool = new ThreadPoolExecutor(
                availableProcessors, availableProcessors,
                KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        computeThreadPool.allowCoreThreadTimeOut(true);
    }

    private final List<Future<T>> futureList = new ArrayList<>();
    private final int taskTimeout;
    /**
     * Wraps the shared pool so this instance's poll sees only the completions of its own submitted
     * tasks.
     */
    private final ExecutorCompletionService<T> completionService;
    private long startTime;
    private EarlyReturn<T> earlyReturn;

    /**
     * @param taskTimeOut 任务超时时间
     */
    public ParallelCompute(int taskTimeOut) {
        this.taskTimeout = taskTimeOut;
        this.completionService = new ExecutorCompletionService<>(computeThreadPool);
    }

    private void cancelAllTask() {
        for (Future<T> future : futureList) {
            if (future.isCancelled() && future.isDone()) {
                continue;
            }
            future.cancel(true);
        }
    }

    public void appendTask(Callable<T> callable) {
        Future<T> future = completionService.submit(callable);
        futureList.add(future);
        // The deadline counts from the last appended task, because every call resets startTime.
        startTime = System.currentTimeMillis();
    }

    public List<T> getResults() {
        ArrayList<T> results = new ArrayList<>();

        for (int i = 0; i < futureList.size(); ++i) {
            Future<T> take;
            try {
                long curTime = System.currentTimeMillis();
                // Remaining budget in milliseconds, floored at 10. For example, with taskTimeout
                // 100 and 150 ms elapsed, each later poll still waits 10 ms.
                long remainTime = Math.max(10, taskTimeout - (curTime - startTime));
                // A null return from poll means no task finished within the remaining time.
                take = completionService.poll(remainTime, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            if (take == null) {
                LOGGER.error("exec time out");
                break;
            }
            try {
                T result = take.get();
                results.add(result);
                if (earlyReturn != null && earlyReturn.match(result)) {
                    break;
                }
            } catch (ExecutionException e) {
                LOGGER.error("execution occur error: ", e);
            } catch (CancellationException e) {
                LOGGER.info("execution cancelled");
                break;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        // Reached on every exit path, so tasks still running or queued are interrupted or dropped.
        cancelAllTask();
        return results;
    }

    /**
     * When growing, the maximum is raised first because the core size may not exceed the maximum.
     * When shrinking, only the core size changes and the maximum stays as it was.
     */
    public static void setThreadNumber(int threadNumber) {
        if (threadNumber > computeThreadPool.getMaximumPoolSize()) {
            computeThreadPool.setMaximumPoolSize(threadNumber);
        }
        computeThreadPool.setCorePoolSize(threadNumber);
    }

    public void setEarlyReturn(
            EarlyReturn<T> earlyReturn) {
        this.earlyReturn = earlyReturn;
    }

    interface EarlyReturn<T> {
        boolean match(T result);
    }
}
