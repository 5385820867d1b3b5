/*
 * Runs tasks on one dedicated HandlerThread but holds back ordinary tasks until initialization
 * succeeds. Before onInitFinish(true), post and postAtFrontOfQueue put tasks into a bounded deque.
 * postInit skips the deque so initialization work can run on the same thread. A successful finish
 * posts the buffered tasks in order and from then on posts directly. A failed finish or release
 * clears the buffer and returns to buffering.
 */
package com.xiaomi.ai.offline.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.xiaomi.ai.offline.log.SLogger;

import java.util.Deque;
import java.util.LinkedList;

public class InitHandler {
    public static final String TAG = "InitHandler";

    private final Handler mHandler;
    private boolean mInitFinish = false;
    private final Deque<Runnable> cache = new LinkedList<>();
    private final int maxCacheNum;

    private final String name;

    public InitHandler(String name, int maxCacheNum) {
        this(name, maxCacheNum, Process.THREAD_PRIORITY_DEFAULT);
    }

    public InitHandler(String name, int maxCacheNum, int priority) {
        this.name = name;
        HandlerThread handlerThread = new HandlerThread(name, priority);
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
        this.maxCacheNum = maxCacheNum;
    }

    private synchronized void addCache(Runnable runnable) {
        SLogger.d(TAG, "add to cache " + name);
        // post reads mInitFinish without the lock, so the flag is checked again here. If init
        // finished in between, the task goes straight to the handler.
        if (mInitFinish) {
            mHandler.post(runnable);
        } else {
            cache.add(runnable);
            if (cache.size() > maxCacheNum) {
                // Evicts the oldest task: with maxCacheNum 2, posting A, B and C leaves B and C.
                cache.removeFirst();
            }
        }
    }

    private synchronized void addCacheFirst(Runnable runnable) {
        if (mInitFinish) {
            mHandler.postAtFrontOfQueue(runnable);
        } else {
            if (cache.size() < maxCacheNum) {
                // When the deque is full, the new task is dropped instead of evicting any others.
                cache.addFirst(runnable);
            }
        }
    }

    public void clearCache() {
        if (mInitFinish) {
            // After a successful init the deque is already empty, so there is nothing to clear.
            return;
        }
        synchronized (this) {
            cache.clear();
        }
    }

    public synchronized void onInitFinish(boolean success) {
        mInitFinish = success;
        if (success) {
            SLogger.i(TAG, "flush init cache message " + name + " size " + cache.size());
            for (Runnable task : cache) {
                mHandler.post(task);
            }
            cache.clear();
        } else {
            cache.clear();
        }
    }

    public void post(Runnable runnable) {
        if (mInitFinish) {
            mHandler.post(runnable);
        } else {
            addCache(runnable);
        }
    }

    public void postInit(Runnable runnable) {
        mHandler.post(runnable);
    }

    public void postAtFrontOfQueue(Runnable runnable) {
        if (mInitFinish) {
            mHandler.postAtFrontOfQueue(runnable);
        } else {
            addCacheFirst(runnable);
        }
    }

    public synchronized void release() {
        mInitFinish = false;
        cache.clear();
    }
}
