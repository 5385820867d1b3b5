/*
 * Schedules TTS requests onto a thread pool, with a cap on how many run at once. enqueue rejects
 * canceled requests, and any beyond maxRequests, through the listener's onError. Otherwise it
 * wraps the request in an AsyncTask, tracks it in runningAsyncTasks and submits it. The lazily
 * built default RoutePoolExecutor gives each worker thread its own native TTS instance in
 * sTtsHandle. It calls finished after each task, which removes the task, reports the stored code
 * and notifies the TaskListener.
 */
package com.xiaomi.ai.local.tts;

import com.xiaomi.ai.local.JniTts;
import com.xiaomi.ai.local.tts.executor.RoutePoolExecutor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务调度器
 */
public final class Dispatcher {
    private static final String TAG = "TtsEngineController";
    public ExecutorService executorService;
    /**
     * Holds the native TTS instance of the current pool thread; it is set in beforeRouteExecute
     * and read by AsyncTask.
     */
    protected static final ThreadLocal<Long> sTtsHandle = new ThreadLocal<>();
    private TaskListener taskListener;

    /**
     * 最大请求数量
     */
    private int maxRequests = 2;
    /**
     * 空闲线程存活时间 单位为秒
     */
    private long keepAliveTime = 60;

    /**
     * 异步任务队列
     */
    private final Deque<AsyncTask> runningAsyncTasks = new ArrayDeque<>();

    /**
     * With a supplied executor the lazy RoutePoolExecutor is never built, so the per-thread handle
     * setup and the finished callback come only from what that executor does.
     */
    public Dispatcher(ExecutorService executorService) {
        this.executorService = executorService;
    }

    /**
     * keepAliveTime is in seconds and only matters when the default executor is built.
     */
    public Dispatcher(int maxRequests, long keepAliveTime) {
        this.maxRequests = maxRequests;
        this.keepAliveTime = keepAliveTime;
    }

    public Dispatcher() {

    }

    /**
     * Threads are numbered from a counter shared by this factory, for example TTS Executor-1, then
     * TTS Executor-2.
     */
    public static ThreadFactory threadFactory(final String name, final boolean daemon) {
        final AtomicInteger poolNumber = new AtomicInteger(1);
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread result = new Thread(runnable, name + "-" + poolNumber.getAndIncrement());
                result.setDaemon(daemon);
                return result;
            }
        };
    }

    /**
     * Only sets the flag; a running task sees it in its callback and stops forwarding audio, and
     * the outcome is reported when the task finishes.
     */
    public synchronized void cancel(Request request) {
        if (request == null) {
            return;
        }

        SmartLog.d(TAG,"cancel: " + request.toString());
        request.setCanceled(true);
    }

    public synchronized void cancelAll() {
        SmartLog.d(TAG,"cancelAll: ");
        // cancel re-enters the monitor this method already holds, which Java allows.
        for (AsyncTask call : runningAsyncTasks) {
            cancel(call.request);
        }
    }

    public synchronized void enqueue(final Request request) {
        SmartLog.d(TAG,"enqueue: " + request.toString());
        if (request.isCanceled()) {
            if (request.getListener() != null) {
                request.getListener().onError(ResultCode.CANCEL.getCode(), ResultCode.CANCEL.getMsg());
            }
            return;
        }

        // Example: with the default maxRequests of 2 and two tasks tracked, a third request gets
        // OVER_LIMIT at once; nothing is queued for later.
        if (getRunningTasks() < maxRequests) {
            final AsyncTask task = new AsyncTask(request);
            // The task is added before execute, so the next enqueue's count already includes it.
            runningAsyncTasks.add(task);
            if (taskListener != null) {
                taskListener.onTaskStart(request);
            }
            SmartLog.e(TAG,executorService().toString() + " " + getRunningTasks());
            executorService().execute(task);

        } else {
            if (request.getListener() != null) {
                request.getListener().onError(ResultCode.OVER_LIMIT.getCode(), ResultCode.OVER_LIMIT.getMsg());
            }
        }

    }

    public synchronized ExecutorService executorService() {

        if (executorService == null) {

            // Arguments give core size 0, maximum Integer.MAX_VALUE, keep-alive in seconds, a
            // SynchronousQueue and named non-daemon threads.
            executorService = new RoutePoolExecutor(0, Integer.MAX_VALUE, keepAliveTime, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), Dispatcher.threadFactory("TTS Executor", false)) {

                @Override
                protected void afterTaskExecute(Runnable r) {
                    super.afterTaskExecute(r);
                    // Only AsyncTask runnables are tracked, so any other runnable skips finished.
                    if (r instanceof AsyncTask) {
                        Dispatcher.this.finished((AsyncTask) r);
                    }
                }

                @Override
                protected void beforeRouteExecute(Thread t) {
                    // Throws if this thread already holds a handle, keeping one native instance
                    // per thread.
                    if (sTtsHandle.get() != null) {
                        throw new RuntimeException("Only one tts may be created per thread");
                    }
                    sTtsHandle.set(JniTts.createTtsInstance());
                }

                @Override
                protected void afterRouteExecute(Thread t) {
                    // Frees the native instance created for this thread in beforeRouteExecute.
                    JniTts.deleteTtsInstance(sTtsHandle.get());
                }
            };
        }
        return executorService;
    }

    synchronized void finished(AsyncTask call) {
        SmartLog.d(TAG,"finished: " + call.request.toString());
        finished(this.runningAsyncTasks, call);
    }

    private void finished(Deque<AsyncTask> calls, AsyncTask call) {
        synchronized (this) {
            // The task is removed before the listener runs, so an enqueue made from inside the
            // listener already sees the freed slot.
            calls.remove(call);
            // Every stored result, OK included, is delivered through onError with its code and
            // message.
            if (call != null && call.request != null && call.request.getListener() != null && call.request.getResultCode() != null) {
                call.request.getListener().onError(call.request.getResultCode().getCode(), call.request.getResultCode().getMsg());
            }

            if (taskListener != null) {
                taskListener.onTaskFinished(call.request);
            }

        }
    }

    public synchronized int getRunningTasks() {
        return runningAsyncTasks.size();

    }

    public void setTaskListener(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    /**
     * onTaskStart fires inside enqueue before submission, and onTaskFinished fires after the
     * result is reported; both run under the dispatcher lock.
     */
    public interface TaskListener {
        void onTaskStart(Request request);

        void onTaskFinished(Request request);
    }
}
