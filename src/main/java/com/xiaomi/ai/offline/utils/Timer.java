/*
 * Schedules delayed callbacks, keyed by a caller id or a generated name-based id, on one
 * background handler thread shared by every Timer instance. Each instance tracks its own pending
 * timers in a map, and every access to that map synchronizes on it. Setting a timer records its
 * wrapper in the map and posts the wrapper; cancelling or refreshing a timer removes both the
 * posted callback and the map entry. A wrapper runs its callback only if it is still the map's
 * entry for its id. release stops the shared thread for all instances.
 */
package com.xiaomi.ai.offline.utils;

import android.os.Handler;
import android.os.HandlerThread;

import com.xiaomi.ai.offline.log.SLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于计时器的相关操作
 */
public final class Timer {
    public static final String TAG = "Timer";

    /**
     * Started once, in the static block, when the class loads. Because the thread is static, a
     * release call from any caller affects the timers of every instance.
     */
    private static final HandlerThread sHandlerThread =
            new HandlerThread("TimerHandler");
    private static final Handler mHandler;

    static {
        sHandlerThread.start();
        mHandler = new Handler(sHandlerThread.getLooper());
    }

    private final Map<String, TimerRunnable> mIdMap = new HashMap<>();

    public void cancelAllTimer() {
        SLogger.i(TAG, "cancel all timer");
        synchronized (mIdMap) {
            // Values are copied to an array first, so entries can be removed from the map while
            // the loop runs.
            TimerRunnable[] runnables =
                    mIdMap.values().toArray(new TimerRunnable[0]);
            for (TimerRunnable t : runnables) {
                mHandler.removeCallbacks(t);
                mIdMap.remove(t.mTimerId);
            }
        }
    }

    /**
     * 取消定时器
     *
     * @param timerId 定时器id
     * @return 是否成功
     */
    public boolean cancelTimer(final String timerId) {
        synchronized (mIdMap) {
            // Also returns false for a timer that has already run, since run removes its own entry
            // before calling the callback.
            TimerRunnable target = mIdMap.get(timerId);
            /* Return if there isn't the id in the map */
            if (target == null) { return false; }

            SLogger.i(TAG, "cancel timer: " + timerId);
            mHandler.removeCallbacks(target);
            mIdMap.remove(timerId);
        }

        return true;
    }

    /**
     * 设置一个定时器并返回Id
     *
     * @param name     定时器名称
     * @param delay    定时时间
     * @param runnable 定时到时间触发的函数
     * @return 定时器的id
     */
    public String setNamedTimer(final String name, final long delay, final Runnable runnable) {
        SLogger.i(TAG, "setNamedTimer " + name + " delay: " + delay + " ms");
        // The id is the wrapper's identity hash plus the name, for example "12345678:asr". So
        // repeated calls with the same name create separate timers instead of refreshing one.
        TimerRunnable timerRunnable = new TimerRunnable(runnable, name);
        String id = timerRunnable.mTimerId;
        synchronized (mIdMap) {
            mIdMap.put(id, timerRunnable);
        }
        mHandler.postDelayed(timerRunnable, delay);
        return id;
    }

    /**
     * 设置一个定时器
     *
     * @param timerId  定时器id，用来刷新Timer（重新赋一个时间）
     * @param delay    定时时间
     * @param runnable 定时到时间触发的函数
     * @return 新建为true，刷新为false
     */
    public boolean setTimer(final String timerId, final long delay,
                            final Runnable runnable) {
        boolean isNew;
        // A new wrapper is made on every call, including a refresh. The old wrapper is unposted
        // and replaced in the map, and if it was already dequeued, the identity check in run keeps
        // it from firing.
        TimerRunnable target = new TimerRunnable(timerId, runnable);
        synchronized (mIdMap) {
            /* Refresh the timer if it exists */
            if (mIdMap.containsKey(timerId)) {
                TimerRunnable timerRunnable = mIdMap.get(timerId);
                mHandler.removeCallbacks(timerRunnable);
                mIdMap.remove(timerId);
                isNew = false;
            } else {
                SLogger.i(TAG, "setTimer id: " + timerId + " delay: "
                        + delay + " ms");
                isNew = true;
            }

            mIdMap.put(timerId, target);
        }
        // Posting happens after the lock is released; the delay is in milliseconds.
        mHandler.postDelayed(target, delay);
        return isNew;
    }

    /**
     * Set a Timer
     */
    private boolean setTimer(TimerRunnable target, long delay) {
        boolean ret;
        String id = target.mTimerId;
        synchronized (mIdMap) {
            if (mIdMap.containsKey(id)) {
                TimerRunnable r = mIdMap.get(id);
                mHandler.removeCallbacks(r);
                mIdMap.remove(id);
                SLogger.i(TAG, "refresh timer, id: " + id + " delay: "
                        + delay + " ms");
                ret = false;
            } else {
                SLogger.i(TAG, "setTimer id: " + id + " delay: "
                        + delay + " ms");
                ret = true;
            }
            mIdMap.put(id, target);
        }
        mHandler.postDelayed(target, delay);
        return ret;
    }

    public static void release() {
        // quitSafely lets messages that are already due run and drops pending delayed ones, so
        // unexpired timers never fire. Nothing here starts the thread again.
        sHandlerThread.quitSafely();
    }

    private class TimerRunnable implements Runnable {
        private final String mTimerId;
        private final Runnable mGoalRunnable;

        TimerRunnable(String timerId, Runnable runnable) {
            mGoalRunnable = runnable;
            mTimerId = timerId;
        }

        TimerRunnable(Runnable runnable, String name) {
            mGoalRunnable = runnable;
            mTimerId = Long.toString(System.identityHashCode(this)) + ":" + name;
        }

        @Override
        public void run() {
            synchronized (mIdMap) {
                // A wrapper cancelled or replaced after being queued finds a different or missing
                // entry and does nothing. The entry is removed before the callback runs, so the
                // callback can set the same id again. The callback runs outside the lock, on the
                // handler thread.
                if (mIdMap.get(mTimerId) != this) { return; }
                mIdMap.remove(mTimerId);
            }
            SLogger.i(TAG, "Run timer id: " + mTimerId);
            mGoalRunnable.run();
        }
    }
}
